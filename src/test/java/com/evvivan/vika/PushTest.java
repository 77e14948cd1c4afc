/*
 * Checks MessageService, the app's Firebase Cloud Messaging service. A new token must be saved as
 * a Parse FirebaseToken object linked to the logged-in user. A received notification message must
 * be posted as an Android notification whose tap opens MainActivity. The token is saved
 * asynchronously, so the test polls the backend through TestSupport.waitUntil before reading the
 * saved object.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Notification.MessageService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 23: Firebase Cloud Messaging's token and messages reach the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenIsStoredAndMessageOpensMain() throws Exception {
        TestSupport.logIn("vendedor@vika.example", "vendedor1234");
        MessageService service = Robolectric.buildService(MessageService.class).create().get();

        // The timestamp makes the token unique, so the query finds only the object saved by this
        // run.
        String token = "token-" + System.currentTimeMillis();
        service.onNewToken(token);
        ParseQuery<ParseObject> stored = ParseQuery.getQuery("FirebaseToken").whereEqualTo("token", token);
        // Query failures count as "not saved yet" so the wait keeps polling until its timeout.
        TestSupport.waitUntil(() -> {
            try {
                return !stored.find().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        List<ParseObject> tokens = stored.find();
        // The saved token must point at the user who was logged in when it arrived.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), tokens.get(0).getParseObject("user").getObjectId());

        Bundle data = new Bundle();
        // These keys use FCM's notification-message format, so RemoteMessage exposes them as the
        // notification's title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Nuevo cliente");
        data.putString("gcm.n.body", "Te asignaron un cliente");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, which is the only one in a fresh test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nuevo cliente", shadowOf(notification).getContentTitle().toString());
        assertEquals("Te asignaron un cliente", shadowOf(notification).getContentText().toString());
        // Robolectric keeps the intent wrapped in the PendingIntent, so the notification's target
        // can be checked without tapping it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
