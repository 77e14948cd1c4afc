/*
 * Tests a project's media sections and the advisor and CRM buttons by driving MainActivity after a
 * real login. Each test except the lifecycle one enters through start, which clears the shared
 * User and project list before logging in so earlier tests leave no data behind. openProject,
 * openSection and tapRow simulate taps on list rows, then wait through TestSupport until the
 * fragment with the expected tag is resumed with a view. assertListOf then checks that a section
 * shows a non-empty list whose items all have one media type.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A project's sections (job 9), the contact-an-advisor button (job 12) and the way into the CRM
 * (job 13), each from the projects screen after a real login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Account whose company owns projects, including the one the section tests open.
     */
    private static final String SELLER = "vendedor@vika.example";
    /**
     * Account with no projects of its own, so its projects screen lists the demo project, and its
     * CRM button asks for a project instead of opening the CRM.
     */
    private static final String DEMO = "demo.user@demo-account.example";

    @Test
    public void eachSectionLoadsItsMediaList() throws Exception {
        MainActivity activity = start(SELLER, "vendedor1234");
        openProject(activity, "Torres del Parque");
        // Each row pairs a fragment tag with the media type its list must hold, and row i is
        // tapped at position i, so the order here must match the order of the products list.
        String[][] sections = {{"FRAGMENT_PLANTS", "planta-grafica"}, {"FRAGMENT_RENDERS", "render"},
                {"FRAGMENT_TOUR", "tour"}, {"FRAGMENT_INMERSION", "imagen360"},
                {"FRAGMENT_VIDEO360", "video360"}, {"FRAGMENT_AR", "ar"}};
        for (int i = 0; i < sections.length; i++) {
            Fragment section = openSection(activity, i, sections[i][0]);
            // On the default phone layout the section fills the outer container; the tablet test
            // expects the inner pane instead.
            assertEquals(R.id.lo_fragment_container, ((View) section.getView().getParent()).getId());
            assertListOf(section, sections[i][1]);
            // Going back removes the section, and the next openSection needs the products fragment
            // resumed again.
            section.getView().findViewById(R.id.iv_back).performClick();
            // Waiting until the section is detached keeps the next loop pass from acting while the
            // old section is still on screen.
            TestSupport.waitUntil(() -> !section.isAdded());
        }
    }

    @Test
    public void sectionTappedJustBeforeLeavingTheAppOpensOnReturn() throws Exception {
        // Does the same setup as start by hand because this test needs the ActivityController to
        // pause and resume.
        User.setUser(null);
        Project.setProjectList(null);
        TestSupport.logIn(SELLER, "vendedor1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openProject(activity, "Torres del Parque");
        AbsListView list = activity.findViewById(R.id.lv_products_container);
        // More than one row is needed because row 1, the renders section, is tapped.
        TestSupport.waitUntil(() -> list.getChildCount() > 1);
        tapRow(list, 1);
        // Stops the activity straight after the tap, before the looper idles, so the section opens
        // while the app is in the background.
        controller.pause().stop();
        // The fragment can be added while stopped; waitForFragment would block here because it
        // also requires the fragment to be resumed.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_RENDERS") != null);
        controller.start().resume();
        // Only after start and resume can the renders section become resumed and show its list.
        assertListOf(TestSupport.waitForFragment(activity, "FRAGMENT_RENDERS"), "render");
    }

    @Test
    public void userWithoutProjectsSeesTheDemoProjectMedia() throws Exception {
        MainActivity activity = start(DEMO, "PASSWORD_PLACEHOLDER");
        openProject(activity, "Proyecto Demo");
        // Position 5 is the last section row, the AR section, as in the order used by
        // eachSectionLoadsItsMediaList.
        assertListOf(openSection(activity, 5, "FRAGMENT_AR"), "ar");
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void tabletShowsTheSectionBesideTheList() throws Exception {
        MainActivity activity = start(SELLER, "vendedor1234");
        openProject(activity, "Torres del Parque");
        // The plans are preloaded into the inner pane.
        Fragment plans = TestSupport.waitForFragment(activity, "FRAGMENT_PLANTS");
        // In the wide landscape configuration the plans open by themselves in the inner pane,
        // without a tap.
        assertEquals(R.id.lo_fragment_container_inner, ((View) plans.getView().getParent()).getId());

        Fragment renders = openSection(activity, 1, "FRAGMENT_RENDERS");
        assertEquals(R.id.lo_fragment_container_inner, ((View) renders.getView().getParent()).getId());
        assertListOf(renders, "render");
        // The products list stays resumed beside the section rather than being replaced by it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PRODUCTS").isResumed());
        // In the two-pane layout the section's own toolbar is hidden.
        assertEquals(View.GONE, renders.getView().findViewById(R.id.lo_toolbar1).getVisibility());
    }

    @Test
    public void adviceButtonOpensTheContactPageInACustomTab() throws Exception {
        MainActivity activity = start(SELLER, "vendedor1234");
        openProject(activity, "Torres del Parque");
        Fragment renders = openSection(activity, 1, "FRAGMENT_RENDERS");

        renders.getView().findViewById(R.id.bt_advice).performClick();
        // Robolectric records started activities instead of launching them, so this reads the
        // intent the button fired.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the path ending is checked, so the site's host may change without breaking the
        // test.
        assertTrue(intent.getDataString().endsWith("/contacto"));
        // CustomTabsIntent.Builder always adds the session extra, so its presence shows the page
        // opens in a Custom Tab.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The default 0 makes the check fail if the toolbar colour extra is missing.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void crmButtonOpensTheCrm() throws Exception {
        MainActivity activity = start(SELLER, "vendedor1234");
        // Waits for the projects to load first, since the CRM button behaves differently for an
        // account with no projects.
        projectsList(activity);
        activity.findViewById(R.id.iv_opencrm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CRMActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void crmButtonAsksAUserWithoutProjectsToCreateOne() throws Exception {
        MainActivity activity = start(DEMO, "PASSWORD_PLACEHOLDER");
        projectsList(activity);
        activity.findViewById(R.id.iv_opencrm).performClick();
        // Null means no activity was started; the demo account gets a dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.create_project), message.getText().toString());
    }

    /** Logs in as a freshly started app does, then opens the projects screen. */
    private static MainActivity start(String email, String password) throws Exception {
        // User and the project list are static and shared, so they are cleared before the login
        // fills them again.
        User.setUser(null);
        Project.setProjectList(null);
        TestSupport.logIn(email, password);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AbsListView projectsList(MainActivity activity) {
        AbsListView list = activity.findViewById(R.id.lv_projects_container);
        // Having an adapter is not enough; at least one row must be laid out before rows can be
        // read or tapped.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static void openProject(MainActivity activity, String name) {
        AbsListView list = projectsList(activity);
        // Searches the adapter's items, but tapRow asserts the matching row is also on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Project) list.getAdapter().getItem(i)).getName())) {
                tapRow(list, i);
                TestSupport.waitForFragment(activity, "FRAGMENT_PRODUCTS");
                return;
            }
        }
        // Reached only when no item has the name.
        fail("no project " + name);
    }

    /** Taps the section at the position in the project's list and waits for its fragment. */
    private static Fragment openSection(MainActivity activity, int position, String tag) {
        Fragment products = TestSupport.waitForFragment(activity, "FRAGMENT_PRODUCTS");
        AbsListView list = products.getView().findViewById(R.id.lv_products_container);
        // Position p needs p + 1 laid-out children; for example the AR section at 5 needs 6.
        TestSupport.waitUntil(() -> list.getChildCount() > position);
        tapRow(list, position);
        return TestSupport.waitForFragment(activity, tag);
    }

    private static void tapRow(AbsListView list, int position) {
        // Child views are indexed from the first visible row, so with the first visible row at 2,
        // position 3 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        // Goes through the list's item-click path, so the screen's OnItemClickListener gets the
        // real row, position and id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }


    /** The section shows a non-empty list holding only media of the type. */
    private static void assertListOf(Fragment section, String type) {
        // The tour section lists its media in lv_videos; every other section uses a grid.
        AbsListView list = section.getView().findViewById(type.equals("tour") ? R.id.lv_videos : R.id.grid);
        // The type doubles as the failure message, which shows which section came up empty.
        assertTrue(type, list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item must be a Project.Render of exactly this type.
            assertEquals(type, ((Project.Render) list.getAdapter().getItem(i)).getType());
        }
    }
}
