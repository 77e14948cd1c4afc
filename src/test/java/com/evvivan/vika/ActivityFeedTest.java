/*
 * Robolectric tests of the CRM activity tab, run through TestSupport logins and Parse cloud calls.
 * openFeed builds CRMActivity, taps the tab, waits for the fragment tagged FRAGMENT_ACTIVIDADES
 * and returns its view. One test expects the empty-state layout and no adapter for an account
 * without activities. The other creates a note with the createNote cloud function and fires
 * pull-to-refresh. It then checks the reloaded list, the note's dialog and every visible row while
 * paging down.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvivan.vika.Activities.CRMActivity;
import com.evvivan.vika.Models.UserActivity;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Activity feed (job 15): the "Actividad" tab of the CRM. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    @Test
    public void userWithoutActivitiesSeesEmptyState() throws Exception {
        TestSupport.logIn("demo.user@demo-account.example", "PASSWORD_PLACEHOLDER");
        View feed = openFeed();
        TestSupport.waitUntil(() -> feed.findViewById(R.id.lo_no_activities).getVisibility() == View.VISIBLE);
        // The empty case leaves the list with no adapter at all, not with an empty one.
        assertEquals(null, ((RecyclerView) feed.findViewById(R.id.rv_actividades)).getAdapter());
    }

    @Test
    public void refreshShowsNewNoteAndItsDialog() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        View feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.rv_actividades);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        int before = list.getAdapter().getItemCount();

        // The millisecond stamp makes the text unique, so the dialog search below matches only
        // this run's note.
        String text = "Llamar mañana al cliente " + System.currentTimeMillis();
        Map<String, Object> note = new HashMap<>();
        note.put("description", text);
        note.put("salesmen", Collections.singletonList(ParseUser.getCurrentUser().getObjectId()));
        ParseCloud.callFunction("createNote", note);

        // The refresh is detected when a new adapter instance replaces this one.
        RecyclerView.Adapter<?> old = list.getAdapter();
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        // setRefreshing alone does not call the listener, so the private mListener is read by
        // reflection and fired as a swipe would fire it. The refresh counts as done once the
        // spinner has been turned back off.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestSupport.waitUntil(() -> list.getAdapter() != old && !swipe.isRefreshing());
        // Reloaded, not appended to the old rows.
        assertTrue(list.getAdapter().getItemCount() < 2 * before);

        String shown = null;
        // Only laid-out children are searched, and the loop stops as soon as a dialog shows this
        // note's text.
        for (int i = 0; i < list.getChildCount() && !text.equals(shown); i++) {
            View seeNote = list.getChildAt(i).findViewById(R.id.tv_see_note);
            if (seeNote.getVisibility() == View.VISIBLE) {
                seeNote.performClick();
                shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_description)).getText().toString();
            }
        }
        assertEquals(text, shown);

        // Scrolled through, each row shows its own activity: the note link on notes alone, its client.
        List<UserActivity> activities = ReflectionHelpers.getField(list.getAdapter(), "activityList");
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows are matched to their data through the adapter position, not the child
                // index.
                UserActivity activity = activities.get(list.getChildAdapterPosition(row));
                assertEquals("note".equals(activity.getType().getIdentifier()) ? View.VISIBLE : View.GONE,
                        row.findViewById(R.id.tv_see_note).getVisibility());
                assertEquals(activity.getClient() == null ? "" : activity.getClient().getFirstName() + " "
                        + activity.getClient().getLastName(), ((TextView) row.findViewById(R.id.tv_client)).getText().toString());
            }
            // Moves down one screen height per page, so further rows get bound and checked.
            list.scrollBy(0, list.getHeight());
            TestSupport.waitUntil(() -> true);
        }
    }

    private static View openFeed() {
        CRMActivity activity = Robolectric.buildActivity(CRMActivity.class).setup().get();
        activity.findViewById(R.id.lo_actividad).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ACTIVIDADES") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ACTIVIDADES").getView();
    }
}
