/*
 * Checks that ISO strings are written and read as UTC while the default zone is not UTC. It also
 * checks an event created with the createNote cloud function, fetched back with TestSupport.events
 * and read by Event.Companion.setFromCloud. That event must keep its start, have no end, and hold
 * the 30-minute and one-week reminders but not the 45-minute one.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evvivan.vika.Models.Event;
import com.evvivan.vika.Utilities.Utils;
import com.evvivan.vika.Utilities.UtilsKt;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/** Event dates and reminders as they travel to the stand-in and back (Event.setFromCloud). */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    @Test
    public void isoDatesAreUtcWhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // Bogota is five hours behind UTC, so any formatter left on the default zone would shift
        // the results.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            assertEquals("1970-01-01T00:00:00.000Z", Utils.convertIsoStringZ(new Date(0)));
            // The Z is read as UTC: five hours past the epoch is 18,000,000 ms.
            assertEquals(5 * 3600000L, UtilsKt.isoToDate("1970-01-01T05:00:00.000Z").getTime());
            Date now = new Date();
            // The round trip is exact because the format keeps milliseconds.
            assertEquals(now, UtilsKt.isoToDate(Utils.convertIsoStringZ(now)));
        } finally {
            // Restoring the zone in finally keeps the changed default from leaking into other
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listedRemindersKeptUnlistedDroppedNoEndTime() throws Exception {
        TestSupport.logIn("vendedora@vika.example", "vendedor1234");
        // Truncates now to whole minutes and adds 4,320 minutes, so the start falls on a minute
        // boundary three days ahead.
        long start = (System.currentTimeMillis() / 60000 + 3 * 1440) * 60000;
        String thirty = Utils.convertIsoStringZ(new Date(start - 30 * 60000L));
        // 10,080 minutes is seven days.
        String week = Utils.convertIsoStringZ(new Date(start - 10080 * 60000L));
        HashMap<String, Object> params = new HashMap<>();
        params.put("description", "Recordatorios t5 " + start);
        params.put("salesmen", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));
        params.put("clients", Arrays.asList());
        params.put("units", Arrays.asList());
        params.put("eventName", "Evento t5");
        params.put("startTime", Utils.convertIsoStringZ(new Date(start)));
        params.put("reminders", Arrays.asList(thirty, Utils.convertIsoStringZ(new Date(start - 45 * 60000L)), week));
        String id = new JSONObject((String) ParseCloud.callFunction("createNote", params)).getString("objectId");

        JSONArray events = new JSONArray(TestSupport.events());
        Event event = null;
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("objectId").equals(id)) event = Event.Companion.setFromCloud(events.getJSONObject(i));
        }
        assertNotNull(event);
        assertEquals(start, event.getStartDate().getTime());
        assertNull(event.getEndDate());
        assertEquals(Arrays.asList(thirty, week), event.getReminders());
        assertEquals(Arrays.asList("30 minutos", "1 semana"), event.getRemindersFormatted());
    }
}
