/*
 * Checks the leads list's paging and the reopening of a lost sale against a live Parse backend.
 * The paging test makes sure a dedicated salesman exists with at least 101 leads. It expects 100
 * leads plus a footer, and after the footer tap the 101st lead with the footer hidden. The status
 * test creates a lead and an interest through cloud functions, marks the sale lost through the
 * interest's status dialog, then moves it back to the second status.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Fragments.FragmentLeadDetail;
import com.evvivan.vika.Models.ClientInterest;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The leads list's paging, and a lead's interest status rules (ClientInterestsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class LeadsRulesTest {

    /** A salesman of a company of its own with 101 leads: one more than a page. */
    private static final String PAGING = "t5.paginas@vika.example";

    @Test
    public void footerUntilTheLastLeadPastAPage() throws Exception {
        // Creates the paging salesman and tops up its leads before the app logs in as that user.
        pagingUser();
        TestSupport.logIn(PAGING, "paginas1234");
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_leads).performClick();
        View screen = fragment(activity, "FRAGMENT_LEADS").getView();
        RecyclerView list = screen.findViewById(R.id.rv_projects);
        // 101 items are 100 leads plus the footer, so a page holds 100 leads.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 101);

        // Position 100 is the footer, after the first 100 leads.
        View footer = row(list, 100);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        // 102 items are all 101 leads plus the footer.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 102);
        Set<String> shown = new HashSet<>();
        // Positions 0 to 100 must hold 101 distinct, non-empty names, so the loaded lead repeats
        // none of the first page and the footer has moved past them.
        for (int i = 0; i <= 100; i++) {
            shown.add(name(row(list, i)));
        }
        assertEquals(101, shown.size());
        assertFalse(shown.contains(""));
        // With every lead loaded, the footer at position 101 is hidden.
        assertEquals(View.GONE, row(list, 101).getVisibility());
    }

    @Test
    public void lostSaleThenReopened() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        String lastName = "Interés" + System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<>();
        params.put("firstName", "Tania");
        params.put("lastName", lastName);
        params.put("mobilePhone", "3001234567");
        String client = ParseCloud.callFunction("vendedorCreateClient", params);
        params.clear();
        params.put("client", client);
        params.put("projectUnit", ParseQuery.getQuery("ProjectUnit").whereEqualTo("name", "A103").getFirst().getObjectId());
        // The cloud function answers with a JSON string, from which the interest's objectId is
        // read.
        String interestId = new JSONObject((String) ParseCloud.callFunction("vendedorCreateClientInterest", params)).getString("objectId");

        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_leads).performClick();
        RecyclerView leads = fragment(activity, "FRAGMENT_LEADS").getView().findViewById(R.id.rv_projects);
        View[] lead = new View[1];
        // The lambda fills a one-element array and is run again until the new lead has a row in
        // the list.
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < leads.getAdapter().getItemCount() && lead[0] == null; i++) {
                lead[0] = ("Tania " + lastName).equals(name(row(leads, i))) ? row(leads, i) : null;
            }
            return lead[0] != null;
        });
        lead[0].performClick();
        FragmentLeadDetail detail = (FragmentLeadDetail) fragment(activity, "FRAGMENT_LEAD_DETAIL");
        RecyclerView interests = detail.getView().findViewById(R.id.rv_interests);
        // The statuses must be known before the last one is chosen by its index.
        TestSupport.waitUntil(() -> interests.getAdapter() != null && ClientInterest.Status.getStatusIds() != null);

        // A lost sale (last status, then "lost" in the sale dialog), then back to the second
        // status: the interest is open again.
        row(interests, 0).findViewById(R.id.lo_status).performClick();
        // The last status index is size - 1: with 5 statuses, choose(4). choose(1) then picks the
        // lost outcome in the sale dialog.
        TestSupport.choose(ClientInterest.Status.getStatusIds().size() - 1);
        TestSupport.choose(1);
        // The fragment's model must hold one interest whose status label is "Vendido", the last
        // status.
        TestSupport.waitUntil(() -> showsStatus(detail, "Vendido"));
        row(interests, 0).findViewById(R.id.lo_status).performClick();
        TestSupport.choose(1);
        TestSupport.waitUntil(() -> showsStatus(detail, "Visita"));
        // After moving back to the second status, the stored interest is no longer marked as a
        // lost sale.
        assertFalse(ParseQuery.getQuery("ClientInterest").get(interestId).getBoolean("lostSale"));
        assertEquals("Visita", status(interests));
    }

    private static void pagingUser() throws ParseException {
        try {
            // Logging in succeeds when the paging salesman already exists; a ParseException leads
            // to creating the company and the user.
            ParseUser.logIn(PAGING, "paginas1234");
        } catch (ParseException missing) {
            ParseObject company = new ParseObject("Company");
            company.put("name", "Inmobiliaria Páginas");
            company.put("countryCode", "CO");
            company.save();
            ParseUser user = new ParseUser();
            user.setUsername(PAGING);
            user.setEmail(PAGING);
            user.setPassword("paginas1234");
            user.put("name", "Pablo");
            user.put("lastName", "Páginas");
            user.put("role", ParseQuery.getQuery("Role").whereEqualTo("identifier", "salesman").getFirst());
            user.put("company", company);
            // signUp makes the new user the current one, which the top-up below reads.
            user.signUp();
        }
        ParseUser me = ParseUser.getCurrentUser();
        List<ParseObject> clients = new ArrayList<>();
        // Counting starts at the leads the user already has: with 95 it creates 6, from "Apellido
        // 095" to "Apellido 100"; with 101 or more it creates none.
        for (int i = ParseQuery.getQuery("Client").whereEqualTo("inCharge", me).count(); i < 101; i++) {
            ParseObject client = new ParseObject("Client");
            client.put("firstName", "Cliente");
            client.put("lastName", String.format("Apellido %03d", i));
            client.put("company", me.get("company"));
            client.put("inCharge", me);
            clients.add(client);
        }
        // All the new leads are saved in one batch call.
        ParseObject.saveAll(clients);
    }

    private static boolean showsStatus(FragmentLeadDetail detail, String label) {
        // Reads the fragment's interest list directly, so the check does not depend on the rows
        // being redrawn.
        return detail.clientInterestList.size() == 1 && detail.clientInterestList.get(0).getStatus().getLabel().equals(label);
    }

    private static String status(RecyclerView interests) {
        return ((TextView) row(interests, 0).findViewById(R.id.tv_process_status)).getText().toString();
    }

    private static Fragment fragment(CRMActivity activity, String tag) {
        // Waits for both the fragment and its view, since every caller looks up views inside it.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row at a position, after laying the whole list out. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out 1080 by 100000 px so that every row is bound at once, and the holder
        // for any position, the footer included, can be found without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        // Rows without a name view, such as the footer, give "".
        TextView name = row.findViewById(R.id.section_leads_and_units_tv_name);
        return name == null ? "" : name.getText().toString();
    }

}
