/*
 * Tests the projects screen of MainActivity after a real login: which projects each account sees,
 * logging out, a client's WhatsApp button and the tutorial dialog that takes the CRM button's
 * place. Each test logs in through TestSupport.logIn and builds a fresh MainActivity. Unlike
 * ProductsTest, these tests do not clear User or the project list first. projectNames blocks until
 * the backend has filled the list, then reads the names from the rows on screen.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.vika.Activities.LoginActivity;
import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Fragments.FragmentProjects;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 5-8: the projects screen after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    @Test
    public void companyProjectsOrDemoProjects() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        // The seller's company projects are listed and the demo project is not.
        List<String> names = projectNames(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(names.contains("Torres del Parque"));
        assertFalse(names.contains("Proyecto Demo"));

        // A second login in the same test, with a new activity, checks that an account without
        // projects gets the demo project.
        TestSupport.logIn("demo.user@demo-account.example", "PASSWORD_PLACEHOLDER");
        assertTrue(projectNames(Robolectric.buildActivity(MainActivity.class).setup().get()).contains("Proyecto Demo"));
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging out must start LoginActivity, clear the Parse session and finish this screen.
        activity.findViewById(R.id.tv_close_session).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(activity.isFinishing());
        // The company phone, read meanwhile, arrives at a closing screen.
        Fragment projects = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROJECTS");
        // The private companyPhone field of the projects fragment is read by reflection; a
        // non-null value shows its request has answered after the screen began finishing.
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(projects, "companyPhone") != null);
        // The pause and one more idle let any remaining callback run against the finishing screen;
        // the test passes only if nothing throws.
        Thread.sleep(200);
        TestSupport.waitUntil(() -> true);
    }

    @Test
    public void clientOpensCompanyWhatsApp() throws Exception {
        TestSupport.logIn("cliente@vika.example", "cliente1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View whatsapp = activity.findViewById(R.id.iv_whatsapp);
        // The WhatsApp icon turns visible only once the client's data has loaded.
        TestSupport.waitUntil(() -> whatsapp.getVisibility() == View.VISIBLE);
        // Clients do not get the CRM button.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_opencrm).getVisibility());
        whatsapp.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link carries the company phone that the backend returned for the client.
        assertEquals("http://api.whatsapp.com/send?phone=573001234567", intent.getDataString());
    }

    @Test
    public void tutorialAccountPagesThroughTutorial() throws Exception {
        TestSupport.logIn("tutorial.user@demo.example", "tutorial1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For this tutorial account the CRM button opens the tutorial dialog instead of the CRM.
        activity.findViewById(R.id.iv_opencrm).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TUTORIAL") != null);
        DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TUTORIAL");
        assertTrue(tutorial.getDialog().isShowing());
        // FragmentProjects.enable is static and stays false while the tutorial is open.
        assertFalse(FragmentProjects.enable);
        ViewPager pager = tutorial.getView().findViewById(R.id.vp_tutorial);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            // Jumps to the page without animation, then idles so the page's views are created.
            pager.setCurrentItem(page, false);
            TestSupport.waitUntil(() -> true);
            // Each page's picture is tagged with its page index, so it can be found by that
            // number.
            ImageView picture = pager.findViewWithTag(page);
            assertNotNull(picture.getDrawable());
        }
        tutorial.getView().findViewById(R.id.iv_close).performClick();
        // Closing the tutorial sets the static flag back to true.
        TestSupport.waitUntil(() -> FragmentProjects.enable);

        // The products screen's CRM button shows it to its own tutorial account.
        TestSupport.logIn("tester@example.com", "tester1234");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView projects = other.findViewById(R.id.lv_projects_container);
        // Called only to wait until the second account's list has rows.
        projectNames(other);
        // Taps the first row directly; its position and id are both 0.
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        TestSupport.waitForFragment(other, "FRAGMENT_PRODUCTS").getView().findViewById(R.id.iv_opencrm).performClick();
        TestSupport.waitUntil(() -> other.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TUTORIAL") != null);
        assertTrue(((DialogFragment) other.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TUTORIAL")).getDialog().isShowing());
        // The dialog replaces the CRM, so no activity may be started.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** The project names that the list shows, once the backend has answered. */
    private static List<String> projectNames(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lv_projects_container);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        // Reads child views only, so projects scrolled off screen are not in the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_project_name)).getText().toString());
        }
        return names;
    }
}
