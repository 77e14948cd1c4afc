/*
 * Drives the lead detail screen of CRMActivity under Robolectric against a live Parse backend.
 * Each test logs in as the salesman, creates a lead through the vendedorCreateClient cloud
 * function and opens it from the leads list. It then checks the screen's contact intents, its
 * interest pickers, status changes and activity log against what Parse stores. The helpers share
 * the activity field, which openLead sets, so openLead must run before any other helper. Pickers
 * are dialog fragments looked up by tag, and rows are found by their text, scrolling the list when
 * needed.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.Project;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lead detail (job 18), opened from the leads list of the salesman in charge of a new lead. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailTest {

    /**
     * Set by openLead; click, search, picker, assertStarted and assertMessage all read it, so each
     * of them needs openLead to have run first in the same test.
     */
    private CRMActivity activity;

    @Test
    public void callMailAndWhatsApp() throws Exception {
        // Granted before the lead is opened because the call icon is expected to start
        // ACTION_CALL, an action Android guards with this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The time stamp makes the last name unique per run, so the row lookup by "Lead <stamp>"
        // and the expected mailto address can only match this run's lead.
        String stamp = "Contacto" + System.currentTimeMillis();
        openLead(stamp);

        // getNextStartedActivity hands back started intents oldest first and removes each one it
        // returns, so every click here is checked before the next click.
        click(R.id.iv_call);
        // The expected number is the lead's mobile 3015551234, as openLead stores it, with 57 put
        // in front.
        assertStarted(Intent.ACTION_CALL, "tel:573015551234");
        click(R.id.iv_mail);
        // The address is lastName + "@mail.example", the email openLead gives the lead.
        assertStarted(Intent.ACTION_VIEW, "mailto:" + stamp + "@mail.example");
        click(R.id.iv_whatsapp);
        // Same phone as the call, 57 plus 3015551234, sent as the phone parameter of the link.
        assertStarted(Intent.ACTION_VIEW, "http://api.whatsapp.com/send?phone=573015551234");
    }

    @Test
    public void interestsThroughPickersStatusAndLostSale() throws Exception {
        String id = openLead("Interes" + System.currentTimeMillis());
        ParseObject project = ParseQuery.getQuery("Project").whereEqualTo("name", "Torres del Parque").getFirst();
        // The first unit of the project with no status field, by name order; it is the unit the
        // lead takes first.
        ParseObject free = ParseQuery.getQuery("ProjectUnit").whereEqualTo("project", project)
                .whereDoesNotExist("status").orderByAscending("name").getFirst();
        // A unit that has a status field stands for a sold one; picking it is expected to raise
        // the unit_sold dialog.
        ParseObject sold = ParseQuery.getQuery("ProjectUnit").whereEqualTo("project", project)
                .whereExists("status").getFirst();

        pickUnit(free.getString("name"));
        RecyclerView interests = activity.findViewById(R.id.rv_interests);
        // Waits both for the adapter to be set and for exactly one row to be laid out before the
        // row is read.
        TestSupport.waitUntil(() -> interests.getAdapter() != null && interests.getChildCount() == 1);
        // The query object is kept and run again later; each getFirst or count asks the server
        // anew, so it sees the changes made further down.
        ParseQuery<ParseObject> stored = ParseQuery.getQuery("ClientInterest").include("status")
                .whereEqualTo("client", ParseObject.createWithoutData("Client", id));
        assertEquals(free.getObjectId(), stored.getFirst().getParseObject("projectUnit").getObjectId());

        // A sold unit and one the lead already wants are refused, each with its dialog.
        pickUnit(sold.getString("name"));
        // assertMessage reads the message view of the latest dialog, so the refusal dialog must be
        // the last one shown.
        assertMessage(R.string.unit_sold);
        pickUnit(free.getString("name"));
        assertMessage(R.string.interest_taken);
        // Neither refused pick may create a row, so the count stays at the first interest.
        assertEquals(1, stored.count());

        // The statuses call answers a listener that waits for it.
        String[] statuses = new String[1];
        // A one-element array lets the lambda store the answer, since Java lambdas can only
        // capture effectively final locals.
        CloudServices.clientInterestStatusByCompany(activity, response -> statuses[0] = response);
        TestSupport.waitUntil(() -> statuses[0] != null);

        // Status change from the interest's progress bar.
        interests.getChildAt(0).findViewById(R.id.lo_status).performClick();
        // Index 1 is the second status in the list, expected to be labelled "Visita".
        TestSupport.choose(1);
        TestSupport.waitUntil(() -> status(interests).equals("Visita"));
        assertEquals("Visita", stored.getFirst().getParseObject("status").getString("label"));

        // The last status with the failed outcome: a lost sale, the unit stays free.
        interests.getChildAt(0).findViewById(R.id.lo_status).performClick();
        // Picks the last status of the dialog just opened: with five statuses getCount() is 5, so
        // index 4. The next choose(1) answers the outcome dialog with its second option, the
        // failed one.
        TestSupport.choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() - 1);
        TestSupport.choose(1);
        TestSupport.waitUntil(() -> status(interests).equals("Venta perdida"));
        assertTrue(stored.getFirst().getBoolean("lostSale"));
        // Reloads the unit from the server, so has("status") reflects what the lost sale did to it
        // in the backend.
        free.fetch();
        assertFalse(free.has("status"));

        // Activities: the new lead, its interest and both updates.
        RecyclerView activities = activity.findViewById(R.id.rv_actividades);
        // Four entries are expected: the lead's creation, its interest and the two status updates.
        // The newest is at the top, since row 0 is the one that ends with the lost sale.
        TestSupport.waitUntil(() -> activities.getAdapter() != null && activities.getAdapter().getItemCount() == 4);
        String lost = ((TextView) activities.getChildAt(0).findViewById(R.id.tv_process_status)).getText().toString();
        assertTrue(lost, lost.endsWith("A: Venta perdida"));

        // A second interest: while both lists are fetched again, no row is left of the emptied list.
        ParseObject next = ParseQuery.getQuery("ProjectUnit").whereEqualTo("project", project)
                .whereDoesNotExist("status").orderByAscending("name").setSkip(1).getFirst();
        // The second free unit in name order, found with setSkip(1), because the first one is
        // already this lead's interest and picking it again would be refused.
        pickUnit(next.getString("name"));
        // The first wait catches the moment the list is emptied for the refetch with no stale row
        // left on screen; the second waits for both interests to show.
        TestSupport.waitUntil(() -> interests.getAdapter().getItemCount() == 0 && interests.getChildCount() == 0);
        TestSupport.waitUntil(() -> interests.getChildCount() == 2);
    }

    @Test
    public void pickersTakeASearchBeforeTheirListsArriveAndOpenWhatItFound() throws Exception {
        // Logging in first makes the queries and the save below run as the salesman; openLead then
        // logs in again as the same user.
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        ParseObject towers = ParseQuery.getQuery("Project").whereEqualTo("name", "Torres del Parque").getFirst();
        // A second project of the company, listed before "Torres del Parque".
        ParseObject other = new ParseObject("Project");
        other.put("name", "Alameda " + System.currentTimeMillis());
        // Same company as "Torres del Parque", so the salesman's project picker lists both.
        other.put("company", towers.get("company"));
        other.save();
        // The finally block deletes the extra project even when an assertion fails, so it does not
        // stay in the company's list.
        try {
            String id = openLead("Busqueda" + System.currentTimeMillis());
            // More than one project means the list now includes the one just saved.
            TestSupport.waitUntil(() -> Project.getListInstance().size() > 1);
            List<Project> projects = Project.getListInstance();
            // Clearing the cached list makes the picker open with nothing to show. The search
            // typed then must be taken without a crash, and the back icon must still close the
            // picker.
            Project.setProjectList(null);
            click(R.id.lo_nuevo_interes);
            search("FRAGMENT_SELECT_PROJECT", "torres").findViewById(R.id.iv_back).performClick();
            TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_PROJECT") == null);

            // Puts the fetched list back, so this second round has projects and can go through to
            // the unit picker.
            Project.setProjectList(projects);
            click(R.id.lo_nuevo_interes);
            search("FRAGMENT_SELECT_PROJECT", "torres");
            row(picker("FRAGMENT_SELECT_PROJECT"), R.id.tv_unit_name, "Torres del Parque").performClick();
            // The first search goes in as soon as the unit picker is shown, before its rows have
            // arrived.
            Dialog unitPicker = search("FRAGMENT_SELECT_UNIT", "A10");
            TestSupport.waitUntil(() -> picker("FRAGMENT_SELECT_UNIT").getChildCount() > 0);
            // The unit that a search found is the one the new interest takes.
            ((SearchView) unitPicker.findViewById(R.id.et_search)).setQuery("A104", true);
            // Narrowing the query to "A104" must leave exactly one row, the unit the search found.
            TestSupport.waitUntil(() -> picker("FRAGMENT_SELECT_UNIT").getAdapter().getItemCount() == 1);
            row(picker("FRAGMENT_SELECT_UNIT"), R.id.section_leads_and_units_tv_name, "A104").performClick();
            // The project picker's fragment being gone shows that the whole picking flow has
            // closed after the unit tap.
            TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_PROJECT") == null);
            RecyclerView interests = activity.findViewById(R.id.rv_interests);
            TestSupport.waitUntil(() -> interests.getAdapter() != null && interests.getChildCount() == 1);
            assertEquals("A104", ParseQuery.getQuery("ClientInterest").include("projectUnit")
                    .whereEqualTo("client", ParseObject.createWithoutData("Client", id)).getFirst()
                    .getParseObject("projectUnit").getString("name"));
        } finally {
            other.delete();
        }
    }

    /** Logs in as the salesman, makes a lead and taps it in the leads list; returns its id. */
    private String openLead(String lastName) throws Exception {
        // Logs in before the cloud call, so the salesman's session is active when the lead is
        // created.
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        Map<String, Object> lead = new HashMap<>();
        lead.put("firstName", "Lead");
        lead.put("lastName", lastName);
        lead.put("mobilePhone", "3015551234");
        lead.put("email", lastName + "@mail.example");
        // The cloud function returns the new Client's objectId, which the tests use to query its
        // interests.
        String id = (String) ParseCloud.callFunction("vendedorCreateClient", lead);

        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        click(R.id.lo_leads);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.section_leads_and_units_tv_name) != null);
        // The list shows first and last name with a space, "Lead <lastName>"; the detail's name
        // view shows them on two lines.
        row(activity.findViewById(R.id.rv_projects), R.id.section_leads_and_units_tv_name, "Lead " + lastName).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.tv_lead_name) != null
                && ((TextView) activity.findViewById(R.id.tv_lead_name)).getText().toString().equals("Lead\n" + lastName));
        return id;
    }

    /** New interest: project picker, then the unit picker of "Torres del Parque". */
    private void pickUnit(String unit) {
        // Waits for the project list so the project picker has rows to tap.
        TestSupport.waitUntil(() -> !Project.getListInstance().isEmpty());
        click(R.id.lo_nuevo_interes);
        row(picker("FRAGMENT_SELECT_PROJECT"), R.id.tv_unit_name, "Torres del Parque").performClick();
        // picker returns null until the fragment and its dialog exist, so the null check must come
        // before getChildCount.
        TestSupport.waitUntil(() -> picker("FRAGMENT_SELECT_UNIT") != null && picker("FRAGMENT_SELECT_UNIT").getChildCount() > 0);
        row(picker("FRAGMENT_SELECT_UNIT"), R.id.section_leads_and_units_tv_name, unit).performClick();
    }

    /** Submits the query in the picker's search box as soon as the picker is shown; returns its dialog. */
    private Dialog search(String tag, String query) {
        // Runs any fragment transaction still queued, so a picker that was just committed can be
        // found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((SearchView) picker.findViewById(R.id.et_search)).setQuery(query, true);
        return picker;
    }

    private RecyclerView picker(String tag) {
        // Waits on a condition that already holds before the tag lookup; the result is null while
        // the fragment or its dialog is missing.
        TestSupport.waitUntil(() -> true);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return picker == null || picker.getDialog() == null ? null : picker.getDialog().findViewById(R.id.rv_projects);
    }

    /** The row with this text, scrolling down to it as a user would. */
    private static View row(RecyclerView list, int textId, String text) {
        // Tries at most 20 pages, each scrolled by half the list's height (an 800 px list moves
        // 400 px), then fails. Every visible child must contain a view with textId.
        for (int page = 0; page < 20; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) return list.getChildAt(i);
            }
            list.scrollBy(0, list.getHeight() / 2);
            TestSupport.waitUntil(() -> true);
        }
        throw new AssertionError("no row " + text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitUntil(() -> true);
    }

    private void assertStarted(String action, String data) {
        // Returns and removes the oldest intent the activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private void assertMessage(int message) {
        // android.R.id.message is the message view of an AlertDialog, compared with the string
        // resource the app is expected to show.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(message), shown.getText().toString());
    }

    /**
     * Returns "" while the list has no row, so the waits that poll it can run while the list is
     * rebuilt.
     */
    private static String status(RecyclerView interests) {
        View row = interests.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_process_status)).getText().toString();
    }

}
