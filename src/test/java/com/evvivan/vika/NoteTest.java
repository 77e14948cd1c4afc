/*
 * Robolectric test of the new-note dialog opened from a lead's detail in CRMActivity. It creates a
 * fresh lead through the vendedorCreateClient cloud function and opens it from the leads list. It
 * then checks the note's prefilled mention, its refusal of blank text, the mentions added by the
 * client, salesperson and unit pickers, and an event with a start, an end and one reminder. After
 * saving it reads the Note back from Parse to check the stored ids and dates, then saves a second
 * note to check that only the lead and the current user are mentioned. The helpers find fragments
 * by tag, scroll lists to a named row, answer the date and time pickers, and pick from list
 * dialogs.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Job 22: a new note from a lead's detail, with mentions and an event. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    @Test
    public void noteWithMentionsAndEvent() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        // A base-26 time stamp with its digits turned to x gives a last name of letters only that
        // changes from run to run; e.g. 35 is "19" in base 26, which becomes "xx".
        String last = "Nota" + Long.toString(System.currentTimeMillis(), 26).replaceAll("[0-9]", "x");
        Map<String, Object> lead = new HashMap<>();
        lead.put("firstName", "Rosa");
        lead.put("lastName", last);
        lead.put("nationalIdentification", "52000222");
        lead.put("mobilePhone", "3105551111");
        // The cloud function returns the new client's object id, which is later looked for in the
        // note.
        String clientId = ParseCloud.callFunction("vendedorCreateClient", lead);

        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_leads).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEADS") != null);
        // The new lead's row shows its first and last name.
        row(fragment(activity, "FRAGMENT_LEADS").getView().findViewById(R.id.rv_projects), "Rosa " + last).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_LEAD_DETAIL") != null);
        fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.iv_new_note).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") != null);
        DialogFragment note = (DialogFragment) fragment(activity, "FRAGMENT_NEW_NOTE");
        View v = note.getView();
        EditText text = v.findViewById(R.id.et_description);
        // The dialog opens with the lead already mentioned, spaces included.
        assertEquals(" @Rosa" + last + " ", text.getText().toString());

        // Empty text is refused.
        text.setText("  ");
        v.findViewById(R.id.bt_save).performClick();
        // The condition is always true, so the call matters only for what waitUntil does before it
        // returns.
        TestSupport.waitUntil(() -> true);
        // Blank text sets an error on the field and leaves the dialog open.
        assertNotNull(text.getError());
        assertTrue(note.getDialog().isShowing());

        // Mentions: the client, a salesperson and a unit through their pickers.
        v.findViewById(R.id.iv_add_client).performClick();
        // The client picker mentions the lead again in the note text.
        row(list(activity, "FRAGMENT_ADD_PERSON", R.id.rv_people), "Rosa " + last).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_ADD_PERSON") == null);
        v.findViewById(R.id.iv_add_salesperson).performClick();
        // A search typed after the box was cleared once still narrows the list, and its row is the one mentioned.
        RecyclerView people = list(activity, "FRAGMENT_ADD_PERSON", R.id.rv_people);
        SearchView search = fragment(activity, "FRAGMENT_ADD_PERSON").getView().findViewById(R.id.et_search);
        TestSupport.waitUntil(() -> people.getChildCount() > 1);
        // A letter is typed, the box is cleared, and then a search is submitted, so filtering is
        // checked after a cleared query.
        search.setQuery("L", false);
        search.setQuery("", false);
        search.setQuery("Usuario", true);
        // Only one person matches the submitted search.
        TestSupport.waitUntil(() -> people.getAdapter().getItemCount() == 1);
        row(people, "Usuario Tester").performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_ADD_PERSON") == null);
        // Salespeople go to their own view rather than the note text: the name without spaces,
        // then ", ".
        assertEquals("@UsuarioTester, ", ((TextView) v.findViewById(R.id.tv_quoted_salespeople)).getText().toString());
        v.findViewById(R.id.iv_select_interest).performClick();
        row(list(activity, "FRAGMENT_SELECT_PROJECT", R.id.rv_projects), "Torres del Parque").performClick();
        // The unit picker follows the project picker, and both close once a unit is chosen.
        row(list(activity, "FRAGMENT_SELECT_UNIT", R.id.rv_projects), "A104").performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_SELECT_PROJECT") == null);
        String token = "seguimiento" + System.currentTimeMillis();
        text.append(token);
        // The blank "  " typed earlier, then the client picker's " @"+name+" ", then the unit
        // picker's " @TorresdelParque,A104 ", then the token; mentions drop the spaces inside
        // names.
        assertEquals("   @Rosa" + last + "  @TorresdelParque,A104 " + token, text.getText().toString());

        // An event from tomorrow 10:30 to 13:30 with a reminder 30 minutes before.
        v.findViewById(R.id.s_event_new).performClick();
        ((EditText) v.findViewById(R.id.et_event_name)).setText("Visita " + token);
        // Tomorrow at 10:30:00.000 local time, zeroed down to the millisecond so it can equal the
        // stored start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        pickDateTime(v.findViewById(R.id.et_event_date_from), start, 10);
        // Same day at hour 13, and pickDateTime sets minute 30, so the end is three hours after
        // the start.
        pickDateTime(v.findViewById(R.id.et_event_date_to), start, 13);
        // Reopened and confirmed as it is, the end keeps its afternoon time.
        v.findViewById(R.id.et_event_date_to).requestFocus();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adds one reminder row and taps its first child to choose the time.
        v.findViewById(R.id.rl_event_add_reminder).performClick();
        ((ViewGroup) v.findViewById(R.id.ll_event_reminder)).getChildAt(0).performClick();
        pick("30 minutos");
        // A second reminder row left without a time is no reminder.
        v.findViewById(R.id.rl_event_add_reminder).performClick();

        // The dialog closes once the note is saved.
        v.findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") == null);
        // The note is found by the token made for this run.
        ParseObject stored = ParseQuery.getQuery("Note").whereContains("description", token).getFirst();
        String tester = ParseQuery.getQuery(ParseUser.class).whereEqualTo("username", "tester@example.com").getFirst().getObjectId();
        String a104 = ParseQuery.getQuery("ProjectUnit").whereEqualTo("name", "A104").getFirst().getObjectId();
        assertTrue(stored.getList("clients").contains(clientId));
        assertTrue(stored.getList("salesmen").contains(tester));
        // The current user is among the salespeople along with the tester.
        assertTrue(stored.getList("salesmen").contains(ParseUser.getCurrentUser().getObjectId()));
        assertTrue(stored.getList("units").contains(a104));
        assertEquals("Visita " + token, stored.getString("eventName"));
        assertEquals(start.getTime(), stored.getDate("startTime"));
        // 3 * 3600000 ms is three hours, so 10:30 becomes 13:30.
        assertEquals(new Date(start.getTimeInMillis() + 3 * 3600000), stored.getDate("endTime"));
        // 1800000 ms is 30 minutes, so the only reminder is 10:00 the same day.
        assertEquals(Collections.singletonList(new Date(start.getTimeInMillis() - 1800000)), stored.getList("reminders"));

        // The next note keeps none of these mentions, only its lead's.
        fragment(activity, "FRAGMENT_LEAD_DETAIL").getView().findViewById(R.id.iv_new_note).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") != null);
        View next = fragment(activity, "FRAGMENT_NEW_NOTE").getView();
        ((EditText) next.findViewById(R.id.et_description)).append("otra " + token);
        next.findViewById(R.id.bt_save).performClick();
        TestSupport.waitUntil(() -> fragment(activity, "FRAGMENT_NEW_NOTE") == null);
        ParseObject other = ParseQuery.getQuery("Note").whereContains("description", "otra " + token).getFirst();
        // The lists are compared whole, so any mention carried over from the first note would fail
        // the test.
        assertEquals(Collections.singletonList(clientId), other.getList("clients"));
        assertEquals(Collections.singletonList(ParseUser.getCurrentUser().getObjectId()), other.getList("salesmen"));
        assertTrue(other.getList("units").isEmpty());
    }

    /** Focuses a date field and answers its date picker, then its time picker. */
    private static void pickDateTime(EditText field, Calendar day, int hour) {
        field.requestFocus();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as DatePickerDialog.updateDate does, so it is passed on
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 30; only the hour varies between calls.
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
    }

    private static Fragment fragment(CRMActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list of the dialog fragment with this tag. */
    private static RecyclerView list(CRMActivity activity, String tag, int id) {
        TestSupport.waitUntil(() -> fragment(activity, tag) != null && fragment(activity, tag).getView() != null);
        return fragment(activity, tag).getView().findViewById(id);
    }

    /** The row of the list with this name, scrolling down to it as a user would. */
    private static View row(RecyclerView list, String name) {
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        // Up to 50 half-height scrolls before giving up with an AssertionError.
        for (int page = 0; page < 50; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Unit rows show their name in a different view from lead and person rows.
                TextView text = row.findViewById(row.getId() == R.id.lo_units ? R.id.tv_unit_name : R.id.section_leads_and_units_tv_name);
                if (text != null && name.equals(text.getText().toString())) {
                    return row;
                }
            }
            // Half the list height per step, so no row is scrolled past between checks.
            list.scrollBy(0, list.getHeight() / 2);
            TestSupport.waitUntil(() -> true);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the item with this text in the list dialog on top. */
    private static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks by position with a null view; only the position picks the item.
                list.performItemClick(null, i, i);
                TestSupport.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}
