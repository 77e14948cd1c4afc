/*
 * Robolectric tests of LoginActivity, each started logged out from a freshly built activity. They
 * cover the login button with empty, wrong and right credentials, and the demo button. They also
 * cover the forgotten-password link with an invalid and a valid email, and the sign-up and terms
 * links that start browser intents. Alert text is read through ShadowDialog and started activities
 * through the activity's shadow.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivan.vika.Activities.LoginActivity;
import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Models.User;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4: the login screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Built anew in setUp before every test.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Logging out first keeps a session from an earlier test from reaching the screen.
        ParseUser.logOut();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInWithEmailAndPassword() {
        activity.findViewById(R.id.bt_login).performClick();
        // With both fields empty, the alert shown is the incorrect-fields message.
        assertEquals(activity.getString(R.string.incorrect_fields), message(ShadowDialog.getLatestDialog()));

        type("vendedor@vika.example", "wrong-password");
        // Remembers the current dialog so the wait below can tell when the server's answer opens a
        // new one.
        Dialog empty = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.bt_login).performClick();
        // Compared by identity, so any later dialog ends the wait.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != empty);
        assertEquals(activity.getString(R.string.valid_name_and_password), message(ShadowDialog.getLatestDialog()));

        type("vendedor@vika.example", "vendedor1234");
        activity.findViewById(R.id.bt_login).performClick();
        // Success starts MainActivity and fills the User singleton with the typed email.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("vendedor@vika.example", User.getInstance().getEmail());
    }

    @Test
    public void demoLoginUsesTheDemoAccount() {
        // The how-it-works button logs into the demo account without typed credentials.
        activity.findViewById(R.id.bt_how_it_works).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("demo.user@demo-account.example", ParseUser.getCurrentUser().getUsername());
        assertEquals("demo.user@demo-account.example", User.getInstance().getEmail());
    }

    @Test
    public void forgotPassword() {
        // Text that is not an email gets the type-mail alert; the password plays no part here.
        type("no-es-un-correo", "");
        activity.findViewById(R.id.tv_forgot_password).performClick();
        assertEquals(activity.getString(R.string.type_mail), message(ShadowDialog.getLatestDialog()));

        type("vendedora@vika.example", "");
        activity.findViewById(R.id.tv_forgot_password).performClick();
        // Waits for the reply alert that names the typed address.
        TestSupport.waitUntil(() -> message(ShadowDialog.getLatestDialog()).contains("vendedora@vika.example"));

        // Tapped twice before the answers, it leaves no spinner on the screen.
        activity.findViewById(R.id.tv_forgot_password).performClick();
        activity.findViewById(R.id.tv_forgot_password).performClick();
        // Three alerts name the address in all: one from the earlier tap and one from each of
        // these two taps.
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> message(d).contains("vendedora@vika.example")).count() == 3);
        // Once both replies are in, no ProgressDialog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void signUpAndTermsOpenTheBrowser() {
        activity.findViewById(R.id.tv_create_account).performClick();
        // The sign-up link must start an ACTION_VIEW intent for the sign-up page.
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("http://www.company-site.example/signup", signUp.getDataString());

        TextView terms = activity.findViewById(R.id.tv_terms);
        Spanned text = (Spanned) terms.getText();
        // The terms text is a Spanned; its first ClickableSpan must cover exactly the terms
        // phrase.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Términos y condiciones",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calls the span's handler directly, as a tap on the linked words would.
        links[0].onClick(terms);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.company-site.example/terminos-y-condiciones", browser.getDataString());
    }

    /**
     * Fills both fields; callers pass an empty password when only the email matters.
     */
    private void type(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
    }

    private Intent nextStarted() {
        // The next activity is started asynchronously, so this waits until one is queued; peek
        // leaves it in the queue and get takes it out.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String message(Dialog dialog) {
        // Gives an empty string for a null dialog or one without the standard message view, so
        // callers can use equals and contains without null checks.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
