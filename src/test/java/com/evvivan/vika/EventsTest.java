/*
 * Creates an event note through the createNote cloud function and tops the account up to at least
 * twelve events of two shapes. It opens the CRM events tab and pages through it, checking each
 * card against EventAdapter's list. It then edits the new event's description in the
 * FRAGMENT_NEW_NOTE dialog and reads the Note back with ParseQuery. The description must have
 * changed, while the name, start, first reminder and salesmen keep their values.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Adapters.EventAdapter;
import com.evvivan.vika.Models.Event;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.UtilsKt;
import com.google.android.flexbox.FlexboxLayout;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Events (job 16): the "Eventos" tab and editing an event. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void editedEventIsSavedThroughUpdateNote() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        String name = "Firma de promesa " + System.currentTimeMillis();
        // A whole minute, 4,320 minutes (three days), from now.
        Date start = new Date((System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000);
        Map<String, Object> note = new HashMap<>();
        note.put("description", "Traer documentos");
        note.put("salesmen", Collections.singletonList(ParseUser.getCurrentUser().getObjectId()));
        note.put("eventName", name);
        note.put("startTime", Utils.convertIsoStringZ(start));
        note.put("reminders", Collections.singletonList(Utils.convertIsoStringZ(new Date(start.getTime() - 30 * 60000))));
        String id = new JSONObject((String) ParseCloud.callFunction("createNote", note)).getString("objectId");
        // Enough events to recycle cards while scrolling (made once, kept between runs): with two
        // reminders and an end on another day, or with neither.
        for (int i = new JSONArray(TestSupport.events()).length(); i < 12; i++) {
            // The loop counts from the events already there, so none are added once there are
            // twelve. With five, i runs from 5 to 11 and adds seven, and the even ones get
            // reminders one hour and one day before and an end a day later. Each is a copy, so
            // these changes leave the first note's map alone.
            Map<String, Object> other = new HashMap<>(note);
            other.put("reminders", i % 2 == 0 ? Arrays.asList(Utils.convertIsoStringZ(new Date(start.getTime() - 60 * 60000)),
                    Utils.convertIsoStringZ(new Date(start.getTime() - 24 * 60 * 60000))) : Collections.emptyList());
            if (i % 2 == 0) other.put("endTime", Utils.convertIsoStringZ(new Date(start.getTime() + 24 * 60 * 60000)));
            ParseCloud.callFunction("createNote", other);
        }

        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_evento).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rv_eventos) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_eventos)).getAdapter() != null);
        RecyclerView events = activity.findViewById(R.id.rv_eventos);
        List<Event> shown = ((EventAdapter) events.getAdapter()).getEventos();
        // Scrolled through, each card shows its own event's reminders, and an end only on another day.
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < events.getChildCount(); i++) {
                View card = events.getChildAt(i);
                Event event = shown.get(events.getChildAdapterPosition(card));
                FlexboxLayout reminders = card.findViewById(R.id.fl_event_reminders);
                // One child view per formatted reminder, and the row is hidden when there are
                // none.
                assertEquals(event.getRemindersFormatted().size(), reminders.getChildCount());
                assertEquals(event.getReminders().isEmpty() ? View.GONE : View.VISIBLE, reminders.getVisibility());
                // The end label shows only for an end on a different day than the start.
                boolean otherDay = event.getEndDate() != null && !UtilsKt.isSameDay(event.getStartDate(), event.getEndDate());
                assertEquals(otherDay ? View.VISIBLE : View.GONE, card.findViewById(R.id.tv_event_to).getVisibility());
            }
            events.scrollBy(0, events.getHeight());
            TestSupport.waitUntil(() -> true);
        }
        // A linear search for the created event; it must be in the list, or get runs past the end.
        int position = 0;
        while (!shown.get(position).getId().equals(id)) position++;
        // A final copy of the position for the lambdas below.
        int row = position;
        // The holder is found only once its row has been laid out, hence the scroll and the wait.
        events.scrollToPosition(row);
        TestSupport.waitUntil(() -> events.findViewHolderForAdapterPosition(row) != null);
        events.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_edit).performClick();

        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_NOTE") != null);
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_NOTE");
        Dialog dialog = edit.getDialog();
        EditText description = dialog.findViewById(R.id.et_description);
        // The dialog opens filled with the stored description.
        assertEquals("Traer documentos", description.getText().toString());
        description.setText("Traer documentos y cédula");
        dialog.findViewById(R.id.bt_save).performClick();
        // Dismissal marks the save as finished before the Note is queried.
        TestSupport.waitUntil(() -> !dialog.isShowing());

        ParseObject saved = ParseQuery.getQuery("Note").get(id);
        assertEquals("Traer documentos y cédula", saved.getString("description"));
        assertEquals(name, saved.getString("eventName"));
        assertEquals(start, saved.getDate("startTime"));
        // The reminder comes back from the store as a Date, thirty minutes before the start.
        assertEquals(new Date(start.getTime() - 30 * 60000), saved.getList("reminders").get(0));
        assertFalse(saved.getList("salesmen").isEmpty());
    }
}
