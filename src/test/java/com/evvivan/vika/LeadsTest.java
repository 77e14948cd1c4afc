/*
 * Robolectric test of the CRM leads list. It first makes sure the logged-in salesman owns at least
 * LEADS Client records and reads their last names back, sorted, as the expected order. It then
 * drives CRMActivity through the units screen and the leads screen. It checks that the first page
 * holds 100 rows plus a footer, that one footer tap grows the list to at most 200, and that the
 * footer's visibility shows whether rows remain. It also checks that sorting by last name puts the
 * two smallest names first. Last, it leaves a second activity through the back arrow and calls
 * CloudServices.getLeads directly, waiting for its answer.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.Models.User;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Leads list (job 17): pages of 100 with a footer that loads more, and sorting by last name. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    /**
     * Minimum number of leads the account must hold; it is above the 100-row page, so the footer
     * has more to load.
     */
    private static final int LEADS = 150;

    @Test
    public void footerPagesAndSortByLastName() throws Exception {
        // The tutorial salesman gets more leads than one page holds (made once, kept between runs).
        TestSupport.logIn("tutorial.user@demo.example", "tutorial1234");
        // The query is used twice: count() decides how many leads to add, and after the save
        // find() reads every lead back.
        ParseQuery<ParseObject> mine = ParseQuery.getQuery("Client").whereEqualTo("inCharge", ParseUser.getCurrentUser());
        List<ParseObject> added = new ArrayList<>();
        // Starts at the current count, so a run that finds 150 or more adds nothing; e.g. with 120
        // existing, i runs 120..149 and adds 30.
        for (int i = mine.count(); i < LEADS; i++) {
            ParseObject lead = new ParseObject("Client");
            lead.put("firstName", "Lead");
            // The letter from (i*7)%26 keeps names from sorting in creation order; e.g. i=3 gives
            // 21, 'A'+21='V', so "ApellidoV3".
            lead.put("lastName", "Apellido" + (char) ('A' + i * 7 % 26) + i);
            lead.put("inCharge", ParseUser.getCurrentUser());
            // A pointer to the current User singleton's company, made from its object id without
            // fetching the Company.
            lead.put("company", ParseObject.createWithoutData("Company", User.getInstance().getCompany().getObjectId()));
            added.add(lead);
        }
        // One batch save; the list is empty when nothing was added.
        ParseObject.saveAll(added);
        List<String> lastNames = new ArrayList<>();
        // Limit 1000 lifts Parse's default cap of 100 results, so all leads come back.
        for (ParseObject lead : mine.setLimit(1000).find()) lastNames.add(lead.getString("lastName"));
        Collections.sort(lastNames);
        int total = lastNames.size();

        // The units screen, opened first, stays added (hidden) beside the leads.
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        // Units first, then leads, so the leads screen is checked while the units fragment is
        // still in the manager.
        activity.findViewById(R.id.lo_unidades).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_UNITS") != null);
        activity.findViewById(R.id.lo_leads).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS") != null);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS").getView();
        RecyclerView list = screen.findViewById(R.id.rv_projects);
        // More than one item means rows have arrived, not only the footer.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // First page: 100 leads plus one footer row.
        assertEquals(100 + 1, list.getAdapter().getItemCount());

        // Position 100 is the footer just past the first 100 rows; scrolling lays it out so its
        // view holder exists.
        list.scrollToPosition(100);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(100) != null);
        View footer = list.findViewHolderForAdapterPosition(100).itemView;
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        // One tap adds up to another 100 rows; e.g. total 150 gives 151 items, total 250 gives
        // 201.
        assertEquals(Math.min(total, 200) + 1, list.getAdapter().getItemCount());
        // With every lead listed, the footer hides.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(last) != null);
        // GONE when all leads fit in the 200 shown, VISIBLE when more remain.
        assertEquals(total <= 200 ? View.GONE : View.VISIBLE, list.findViewHolderForAdapterPosition(last).itemView.getVisibility());

        list.scrollToPosition(0);
        // Opens the sort chooser; option 1 is expected to be last name.
        screen.findViewById(R.id.rl_sort).performClick();
        TestSupport.choose(1);
        assertEquals("Apellido", ((TextView) screen.findViewById(R.id.tv_sort)).getText().toString());
        // Waits for the loading bar to hide and for row 1 to be laid out before names are read.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.pb_fu_loading).getVisibility() == View.GONE
                && list.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.section_leads_and_units_tv_name);
            assertEquals("Lead " + lastNames.get(i), name.getText().toString());
        }

        // Leaving with the back arrow before the leads arrive: their answer finds no screen.
        ActivityController<CRMActivity> left = Robolectric.buildActivity(CRMActivity.class).setup();
        left.get().findViewById(R.id.lo_leads).performClick();
        // Back arrow tapped right after opening, with no wait for the leads.
        left.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_LEADS").getView().findViewById(R.id.iv_back).performClick();
        assertTrue(left.get().isFinishing());
        // Takes the activity through pause, stop and destroy before the leads call below is made.
        left.pause().stop().destroy();
        String[] answer = new String[1];
        // A one-slot array lets the lambda store the response, since a local captured by a lambda
        // must be effectively final.
        CloudServices.getLeads(RuntimeEnvironment.getApplication(), response -> answer[0] = response);
        TestSupport.waitUntil(() -> answer[0] != null);
    }

}
