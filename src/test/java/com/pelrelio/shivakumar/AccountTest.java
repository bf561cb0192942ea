/*
 * Drives the app's account screens end to end on a Robolectric phone and checks four things after
 * each step: the fragment shown, the drawer header name, the title of the last drawer entry, and
 * the DKShivakumarPrefs values. The helpers find views by their id name, read and close warning
 * dialogs, and pick drawer entries by calling the landing activity's handler. Form fields can also
 * be posted straight to the server, so a test can create a user or log in from elsewhere without
 * going through the UI. Nearly every test begins at openLogin, which opens the landing screen on
 * LoginFragment.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelrelio.shivakumar.fragments.Accounts;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import eu.janmuller.android.simplecropimage.CropImage;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import signin.SignInActivity;

/** Email, guest and social login, forgot password, registration, logout, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Phone.
     */
    final Phone phone = new Phone();

    /**
     * Uses the same file name and private mode the app stores its session in, so the key names
     * read by the tests must match the ones the app writes.
     */
    SharedPreferences prefs() {
        return phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
    }

    Fragment shown() {
        return StartTest.shown(phone);
    }

    /**
     * Looks the view up by id name and casts it to TextView, so an id naming another kind of view
     * throws ClassCastException.
     */
    String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    /** The message of the warning dialog showing, which is then closed with OK. */
    String alert() {
        // The message is read before OK is tapped, so the next step starts with no dialog in the
        // way.
        String msg = text("alertMsgTV");
        phone.tap("okayBtn");
        return msg;
    }

    NavigationView nav() {
        return (NavigationView) phone.view("nav_view");
    }

    /**
     * Header view 0 holds the user name; the tests expect "GUEST" there whenever nobody is logged
     * in.
     */
    String headerName() {
        return ((TextView) nav().getHeaderView(0).findViewById(R.id.usernameTV)).getText().toString();
    }

    ImageView headerPicture() {
        return (ImageView) nav().getHeaderView(0).findViewById(R.id.profileImageView);
    }

    /**
     * The nav_logout item's title shows the session state: "Login" for a guest and "Logout" once
     * someone is signed in.
     */
    String lastMenuEntry() {
        return nav().getMenu().findItem(R.id.nav_logout).getTitle().toString();
    }

    /**
     * Calls the activity's item handler directly instead of opening the drawer, then settles the
     * phone so the fragment switch it starts has finished before the caller checks the result.
     */
    void drawer(int menuId) {
        ((LandingScreenTemp) phone.top()).onNavigationItemSelected(nav().getMenu().findItem(menuId));
        phone.settle();
    }

    void openLogin() {
        // The fragmentPos extra 11002 makes the landing screen open on LoginFragment, as the next
        // line asserts.
        phone.launch(LandingScreenTemp.class, new Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", 11002));
        assertTrue(shown() instanceof LoginFragment);
    }

    void emailLogin(String email, String pwd) {
        phone.type("emailET", email);
        phone.type("passwordET", pwd);
        phone.tap("loginBtn");
    }

    static String unique(String name) {
        // The nanoTime suffix gives every call and every run a new address, so registering it does
        // not meet an account made earlier.
        return name + System.nanoTime() + "@example.com";
    }

    /**
     * kv alternates keys and values: ("a", "1", "b", "2") becomes {a=1, b=2}. An odd count throws
     * on the last key. The answer is parsed as a JSONObject, so a reply that is not JSON throws.
     */
    static JSONObject post(String url, String... kv) throws Exception {
        HashMap<String, String> f = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return new JSONObject(new HTTPPostNewRequest(url, f).ExecPOSTRequest());
    }

    /** A new e-mail user made on the server, so the seeded users keep their passwords and pictures. */
    void loginAsNewUser(String pwd) throws Exception {
        String email = unique("acct");
        // Registers on the server with the password hashed by Utils.md5, then logs in through the
        // UI with the plain password.
        post(URLS.REGISTER_USER_URL, "email", email, "fullName", "Kiran Rao", "password", Utils.md5(pwd), "platform", "email");
        openLogin();
        emailLogin(email, pwd);
    }

    @Test
    public void emailLoginLandsHomeLoggedIn() {
        openLogin();
        assertEquals("GUEST", headerName());
        assertEquals("Login", lastMenuEntry());
        emailLogin("asha@example.com", "secret123");
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Asha Rao", headerName());
        assertEquals("Logout", lastMenuEntry());
        // These three flags and the user id are the session the app keeps; "1" is the seeded
        // user's id on the server.
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals("1", prefs().getString("userId", ""));
        assertTrue(prefs().getBoolean("isPhoneVerified", false));

        drawer(R.id.nav_profile);
        assertTrue(shown() instanceof Accounts);
        assertEquals("ASHA RAO", text("firstNameTView"));
        assertEquals("asha@example.com", text("emailTView"));
        assertEquals("Phone: 9876500001", text("phoneNumberTV"));
        // The password card is shown for an e-mail account; the social-login test expects it to be
        // gone.
        assertEquals(View.VISIBLE, phone.view("changePwdCV").getVisibility());
    }

    @Test
    public void guestLandsHomeAsGuest() {
        openLogin();
        phone.tap("guestBtn");
        assertTrue(shown() instanceof Dashboard);
        assertEquals("GUEST", headerName());
        assertEquals("Login", lastMenuEntry());
        // A guest is not marked loggedIn but is marked isDashboardShown, and the profile entry
        // sends a guest back to LoginFragment.
        assertFalse(prefs().getBoolean("loggedIn", false));
        assertTrue(prefs().getBoolean("isDashboardShown", false));
        drawer(R.id.nav_profile);
        assertTrue(shown() instanceof LoginFragment);
    }

    void socialLogin(String button, String name, String email) {
        // Tapping a social button opens SignInActivity. Then text1 takes the name, text2 the
        // e-mail, and button1 confirms.
        phone.tap(button);
        assertTrue(phone.top() instanceof SignInActivity);
        phone.type("text1", name);
        phone.type("text2", email);
        phone.tap("button1");
    }

    @Test
    public void facebookAndGoogleLoginNewAndKnownPerson() {
        openLogin();
        String email = unique("fb");
        socialLogin("fbLoginBtn", "Nila Fb", email);
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Nila Fb", headerName());
        assertEquals("Logout", lastMenuEntry());
        assertEquals("Facebook", prefs().getString("platform", ""));
        drawer(R.id.nav_profile);
        assertEquals(email, text("emailTView"));
        assertEquals(View.GONE, phone.view("changePwdCV").getVisibility()); // no password to change
        assertEquals(View.GONE, phone.view("phoneNumberTV").getVisibility());

        drawer(R.id.nav_logout);
        // A Google sign-in with a known e-mail but a different name must end up with the server's
        // stored name and user id, not the typed name.
        socialLogin("googleLoginBtn", "Someone Else", "asha@example.com");
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Asha Rao", headerName()); // the server's record of a known person
        assertEquals("1", prefs().getString("userId", ""));
    }

    @Test
    public void forgotPasswordKnownAndUnknownEmail() {
        openLogin();
        phone.type("emailET", "vikram@example.com");
        phone.tap("forgotPwdTV");
        // alert() both reads the message and closes the dialog, so the unknown-address request
        // below starts clean.
        assertEquals("A new password has been sent to vikram@example.com", alert());
        phone.type("emailET", "nobody@example.com");
        phone.tap("forgotPwdTV");
        assertEquals("No account found for nobody@example.com", alert());
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void registrationNewUserLandsHomeLoggedIn() {
        openLogin();
        phone.tap("registerTV");
        assertTrue(phone.top() instanceof Registration_Page);
        String email = unique("reg");
        phone.type("nameET", "Priya Menon");
        phone.type("rEmailIdET", email);
        phone.type("phoneET", "9876512345");
        phone.type("pwdEText", "priya12");
        phone.type("confirmPwdEText", "priya12");
        phone.tap("checkBox");
        phone.tap("registerButton");
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Priya Menon", headerName());
        assertEquals("Logout", lastMenuEntry());
        assertEquals(email, prefs().getString("username", ""));
        assertEquals("9876512345", prefs().getString("phonenumber", ""));
        // Back from the Dashboard leaves LandingScreenTemp on top, which shows the registration
        // form is not left on the stack.
        phone.back();
        assertEquals(LandingScreenTemp.class, phone.top().getClass()); // the form was closed
    }

    /** Each request is sent, then the person switches apps before the server answers. */
    @Test
    public void requestsSentBeforeLeavingTheAppStillEnd() {
        openLogin();
        phone.tap("registerTV");
        String email = unique("away");
        phone.type("nameET", "Meera Das");
        phone.type("rEmailIdET", email);
        phone.type("pwdEText", "meera1234");
        phone.type("confirmPwdEText", "meera1234");
        phone.tap("checkBox");
        // performClick is used instead of tap so the step ends as soon as the request is sent, and
        // leave() runs before the answer comes back.
        phone.view("registerButton").performClick();
        phone.leave();
        phone.settle();
        assertTrue(shown() instanceof Dashboard);
        assertEquals(email, prefs().getString("username", ""));

        drawer(R.id.nav_profile);
        phone.type("oldPwdEText", "meera1234");
        phone.type("newPwdEText", "meera5678");
        phone.type("confirmPwdEText", "meera5678");
        phone.view("btnChangePwd").performClick();
        phone.leave();
        phone.comeBack();
        // After comeBack, the spinner must be hidden and the toast shown, even though the answer
        // arrived while the app was away.
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
        assertEquals("Password changed for " + email, ShadowToast.getTextOfLatestToast());

        drawer(R.id.nav_logout);
        phone.type("emailET", email);
        phone.type("passwordET", "meera5678");
        phone.view("loginBtn").performClick();
        phone.leave();
        phone.settle();
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Meera Das", headerName());
    }

    @Test
    public void logoutFromDrawerAndOnInvalidToken() throws Exception {
        openLogin();
        emailLogin("vikram@example.com", "another1");
        assertEquals("Vikram Shetty", headerName());
        drawer(R.id.nav_logout);
        assertTrue(shown() instanceof LoginFragment);
        assertFalse(prefs().getBoolean("loggedIn", true));
        // Logging out writes a guest token and the username GUEST rather than removing the keys.
        assertEquals("GUEST9087654312", prefs().getString("accessToken", ""));
        assertEquals("GUEST", prefs().getString("username", ""));
        assertEquals("GUEST", headerName());
        assertEquals("Login", lastMenuEntry());

        // Logged in again, then the same person logs in on another phone: the token here goes stale.
        emailLogin("vikram@example.com", "another1");
        // A direct login for the same user makes the server hand out a new token, so the token
        // this phone stored is no longer accepted.
        post(URLS.LOGIN_URL, "userName", "vikram@example.com", "password", Utils.md5("another1"));
        drawer(R.id.nav_profile);
        phone.type("oldPwdEText", "another2"); // the token is checked first; a wrong one keeps the seed safe
        phone.type("newPwdEText", "another12");
        phone.type("confirmPwdEText", "another12");
        phone.tap("btnChangePwd");
        // The refused token logs the phone out to LoginFragment with guest values, and the alert
        // says why.
        assertTrue(shown() instanceof LoginFragment);
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs().getString("accessToken", ""));
        assertEquals("GUEST", headerName());
        assertEquals("Login", lastMenuEntry());
        assertEquals("Access Token invalid", alert());
    }

    @Test
    public void changePasswordThenNewPasswordLogsIn() throws Exception {
        loginAsNewUser("kiran1234");
        String email = prefs().getString("email", "");
        drawer(R.id.nav_profile);
        phone.type("oldPwdEText", "kiran1234");
        phone.type("newPwdEText", "kiran5678");
        phone.type("confirmPwdEText", "kiran5678");
        phone.tap("btnChangePwd");
        assertEquals("Password changed for " + email, ShadowToast.getTextOfLatestToast());
        // Joining the three fields gives "" only if each one was emptied after the change
        // succeeded.
        assertEquals("", text("oldPwdEText") + text("newPwdEText") + text("confirmPwdEText"));

        drawer(R.id.nav_logout);
        emailLogin(email, "kiran1234");
        // The old password is now refused, and the alert is closed before the new password is
        // tried.
        assertEquals("Invalid email or password", alert());
        emailLogin(email, "kiran5678");
        assertTrue(shown() instanceof Dashboard);
        assertEquals("Kiran Rao", headerName());
    }

    /**
     * Samples the centre pixel and passes when red, green and blue each differ from the expected
     * colour by less than 12. For an expected (30, 136, 229), a pixel of (35, 130, 229) passes and
     * (45, 136, 229) fails on red. On failure the message is the pixel in hex.
     */
    static void assertColor(int expected, ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected)) < 12
                && Math.abs(Color.green(p) - Color.green(expected)) < 12 && Math.abs(Color.blue(p) - Color.blue(expected)) < 12);
    }

    void cropAndSave() {
        // Picking a picture leads to CropImage, and button1 saves the crop; the saved bitmap must
        // be 512 by 512.
        assertTrue(phone.top() instanceof CropImage);
        phone.tap("button1");
        ImageView pic = (ImageView) phone.view("userProfile_img");
        Bitmap b = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        assertEquals(512, b.getWidth()); // square crop, scaled to 512
        assertEquals(512, b.getHeight());
    }

    @Test
    public void profilePictureFromCameraAndGallery() throws Exception {
        loginAsNewUser("kiran1234");
        drawer(R.id.nav_profile);
        int camera = Color.rgb(30, 136, 229), gallery = Color.rgb(67, 160, 71); // what Phone hands back

        phone.tap("userProfile_editImg");
        phone.tap("cameraLayout");
        // Two permission prompts are answered in order: first camera, then storage.
        phone.allow(); // camera
        phone.allow(); // storage
        cropAndSave();
        assertEquals("Profile picture Uploaded", ShadowToast.getTextOfLatestToast());
        String first = prefs().getString("proPic", "");
        // The stored path comes from the server upload and must lie under profile_pics/.
        assertTrue(first, first.startsWith("profile_pics/"));
        assertColor(camera, (ImageView) phone.view("userProfile_img"));
        assertColor(camera, headerPicture()); // fetched back from the server

        phone.tap("userProfile_editImg");
        phone.tap("galleryLayout");
        cropAndSave();
        // The second upload must store a different path than the first.
        assertFalse(first.equals(prefs().getString("proPic", "")));
        assertColor(gallery, (ImageView) phone.view("userProfile_img"));
        assertColor(gallery, headerPicture());
        assertEquals("Kiran Rao", headerName());

        // fragmentPos 1 starts a new landing screen, whose header can only get the picture from
        // what was stored.
        phone.launch(LandingScreenTemp.class, new Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", 1));
        assertColor(gallery, headerPicture()); // a new landing screen reads the stored picture
    }
}
