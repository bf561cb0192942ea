/*
 * Drives the login, registration and change-password screens under Robolectric through an
 * AccountTest driver and its Phone. Each test fills in fields, taps buttons and checks the field
 * errors, alerts, toasts and which screen ends up shown. A refusal made on the phone is told apart
 * from a server reply because no dialog shows and the progress layout stays gone. The login test
 * briefly repoints the static login URL and removes the active network, then restores both for the
 * tests that follow.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.URLS;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: login checks and result codes, registration and change-password checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Ids of the registration fields that submit clears, so the errors read afterwards come only
     * from the latest attempt.
     */
    private static final String[] FORM = {"nameET", "rEmailIdET", "phoneET", "pwdEText", "confirmPwdEText"};
    /**
     * The change-password fields, cleared the same way.
     */
    private static final String[] PWD_FORM = {"oldPwdEText", "newPwdEText", "confirmPwdEText"};
    private final AccountTest on = new AccountTest();
    private final Phone phone = on.phone;

    /**
     * getError gives a CharSequence, so it is turned into a String for assertEquals, with null
     * meaning the field passed.
     */
    private String error(String id) {
        CharSequence e = ((EditText) phone.view(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Errors stay on a field until set again, so each attempt starts from a clean form. */
    private void submit(String button, String... fields) {
        for (String f : fields) ((EditText) phone.view(f)).setError(null);
        phone.tap(button);
    }

    /** A local refusal: its warning, and no server reply after it (nothing was sent). */
    private void refused(String message) {
        assertEquals(message, on.alert());
        assertNull(phone.dialog());
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
    }

    @Test
    public void loginChecksFieldsThenShowsEachResult() throws Exception {
        on.openLogin();
        // Each case is checked in turn: an empty email, then the dotless "asha@example", which
        // fails the address check, then an empty password.
        on.emailLogin("", "secret123");
        refused("Please enter email id");
        on.emailLogin("asha@example", "secret123");
        refused("Please enter valid email address");
        on.emailLogin("asha@example.com", "");
        refused("Please enter password");
        // The forgot-password link checks only the email field, and a value with no @ gets its own
        // message.
        phone.type("emailET", "asha.example.com");
        phone.tap("forgotPwdTV");
        refused("Please enter your registered email id to reset the password");

        on.emailLogin("asha@example.com", "secret12"); // 3: the server refused
        assertEquals("Invalid email or password", on.alert());
        assertTrue(on.shown() instanceof LoginFragment);

        String real = URLS.LOGIN_URL; // 1: the server can't be reached
        // Port 0 gets a free port, and the socket closes at the end of the try block, so nothing
        // listens there and the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            URLS.LOGIN_URL = "http://127.0.0.1:" + s.getLocalPort() + "/checkLogin.php";
        }
        try {
            on.emailLogin("asha@example.com", "secret123");
            assertEquals(Constants.SERVER_CONNECTION_ERROR, on.alert());
        } finally {
            // Put back in finally because the URL is a static field shared with later tests, even
            // when the assertion fails.
            URLS.LOGIN_URL = real;
        }

        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        on.emailLogin("asha@example.com", "secret123"); // checked before sending
        refused(Constants.NO_NETWORK_CONNECTION);
        phone.tap("guestBtn"); // 0: the service found no network
        assertEquals(Constants.NO_NETWORK_CONNECTION, on.alert());
        assertTrue(on.shown() instanceof LoginFragment);

        shadowOf(cm).setActiveNetworkInfo(network);
        phone.tap("guestBtn"); // 200
        assertTrue(on.shown() instanceof Dashboard);
        assertEquals("Login", on.lastMenuEntry());
    }

    @Test
    public void registrationChecksEachFieldTermsAndDuplicateEmail() {
        on.openLogin();
        phone.tap("registerTV");
        // An empty form with the terms unticked gives an error on each required field and the
        // terms toast together.
        phone.tap("registerButton");
        assertEquals("Please enter name", error("nameET"));
        assertEquals("Please enter email id", error("rEmailIdET"));
        assertNull(error("phoneET")); // optional
        assertEquals("Enter password of min 6 letters", error("pwdEText"));
        assertEquals("Confirm your password", error("confirmPwdEText"));
        assertEquals("Agree to terms & condition?", ShadowToast.getTextOfLatestToast());

        phone.tap("checkBox");
        phone.type("nameET", "Al");
        phone.type("rEmailIdET", "vikram@example");
        phone.type("phoneET", "987654321");
        phone.type("pwdEText", "abc12");
        phone.type("confirmPwdEText", "abc123");
        // The terms are ticked now, so the toast count must not move. Each field fails its own
        // check instead: a 2-letter name, the dotless address, a 9-digit phone, a 5-letter
        // password and a confirmation that differs from it.
        int toasts = ShadowToast.shownToastCount();
        submit("registerButton", FORM);
        assertEquals("Please enter name", error("nameET")); // shorter than 3
        assertEquals("Please enter valid email address", error("rEmailIdET"));
        assertEquals("Please enter 10 digit phone number", error("phoneET"));
        assertEquals("Enter password of min 6 letters", error("pwdEText"));
        assertEquals("Password mismatched", error("confirmPwdEText"));
        assertEquals(toasts, ShadowToast.shownToastCount());

        phone.type("nameET", "Vikram S");
        phone.type("rEmailIdET", "vikram@example.com");
        // An empty phone number is accepted because the field is optional.
        phone.type("phoneET", "");
        phone.type("pwdEText", "abc123");
        phone.type("confirmPwdEText", "abc123");
        // A second tap unticks the box, so the single extra toast is the only thing that stops the
        // submit.
        phone.tap("checkBox"); // unticked again
        submit("registerButton", FORM);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        for (String f : FORM) assertNull(f, error(f)); // every field passes; only the terms stop it
        assertNull(phone.dialog()); // nothing was sent

        // With the terms ticked again, the request is sent. The reply names the address as already
        // registered, the page stays open, and the loggedIn preference stays false.
        phone.tap("checkBox");
        submit("registerButton", FORM);
        assertEquals("Email already registered: vikram@example.com", on.alert());
        assertTrue(phone.top() instanceof Registration_Page);
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
        assertEquals(false, on.prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() {
        on.openLogin();
        // Logs in with a seeded account so that the profile screen and its change-password form
        // can be reached.
        on.emailLogin("vikram@example.com", "another1");
        on.drawer(R.id.nav_profile);
        phone.tap("btnChangePwd");
        assertEquals("Enter password", error("oldPwdEText"));
        assertEquals("Choose a password of min 8 letters", error("newPwdEText"));
        assertEquals("Confirm your password", error("confirmPwdEText"));

        // "another" and "vikram1" each have 7 letters, one short of 8. Every field fails, and the
        // confirmation gets a length message rather than a mismatch.
        phone.type("oldPwdEText", "another");
        phone.type("newPwdEText", "vikram1");
        phone.type("confirmPwdEText", "vikram1");
        submit("btnChangePwd", PWD_FORM);
        assertEquals("Enter password of min 8 letters", error("oldPwdEText"));
        assertEquals("Choose a password of min 8 letters", error("newPwdEText"));
        assertEquals("Password should be of min 8 letters", error("confirmPwdEText"));

        phone.type("oldPwdEText", "another2"); // never the right one: the seeded password must stay
        phone.type("newPwdEText", "vikram12");
        // Both passwords have valid lengths but differ, so only the confirmation errs and no
        // request goes out.
        phone.type("confirmPwdEText", "vikram13");
        submit("btnChangePwd", PWD_FORM);
        assertEquals("Password mismatch", error("confirmPwdEText"));
        assertNull(error("oldPwdEText"));
        assertNull(error("newPwdEText"));
        assertNull(phone.dialog()); // nothing was sent

        // With a matching confirmation, the request is sent and the server rejects the old
        // password. The field keeps its text, and the user stays logged in.
        phone.type("confirmPwdEText", "vikram12");
        submit("btnChangePwd", PWD_FORM);
        assertEquals("Old password is incorrect", on.alert());
        assertEquals("another2", on.text("oldPwdEText")); // kept for another try
        assertEquals(true, on.prefs().getBoolean("loggedIn", false));
    }
}
