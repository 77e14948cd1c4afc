package com.evvivan.vika;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evvivan.vika.Connection.CloudServices;
import com.evvivan.vika.interfaces.Callback;
import com.parse.ParseUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: waiting on the main looper for the Parse stand-in's answers, and a real
 * Parse login that fills the shared user as LoginSignup.Login does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the backend");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the Parse stand-in and loads the user's data into User.getInstance(). */
    public static void logIn(String email, String password) throws Exception {
        ParseUser.logOut();
        ParseUser.logIn(email, password);
        String[] answer = new String[1];
        CloudServices.getUserData(RuntimeEnvironment.getApplication(), response -> answer[0] = response);
        waitUntil(() -> answer[0] != null);
    }

    /** Taps the item at position in the single-choice list of the dialog on top. */
    public static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitUntil(() -> true);
    }

    /** Waits until the fragment with the tag is resumed with its view, and returns it. */
    public static Fragment waitForFragment(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed() && found[0].getView() != null);
        return found[0];
    }

    /** The answer of CloudServices.getEvents for the logged-in user. */
    public static String events() {
        String[] answer = new String[1];
        CloudServices.getEvents(new Callback.String() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }
}
