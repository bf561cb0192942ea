/*
 * Robolectric tests that open two screens from the navigation drawer and check what they show and
 * do. Each test first stores two preference flags, then launches the splash, which ends on
 * LandingScreenTemp. It then selects a drawer item through the activity's listener and lets the
 * resulting work run. One test checks the news-submission format screen, and that the notification
 * bell locks the drawer closed until back unlocks it. The other drives the feedback form through
 * three sends: a blank entry, a send with no mail app installed, and a send after a
 * mailto-handling activity is registered.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelrelio.shivakumar.fragments.Feedback;
import com.pelrelio.shivakumar.fragments.NotificationFragment;
import com.pelrelio.shivakumar.fragments.SubmitNews;
import com.pelrelio.shivakumar.utils.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Submit news (its format screen) and Feedback, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own Phone and
     * nothing carries over between tests.
     */
    private final Phone phone = new Phone();

    private LandingScreenTemp drawer(int item) {
        // commit() writes synchronously, so Splash reads firstTime false and isDashboardShown true
        // as soon as it launches.
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", false).putBoolean("isDashboardShown", true).commit();
        phone.launch(Splash.class);
        LandingScreenTemp landing = (LandingScreenTemp) phone.top();
        // The listener is called directly with the item found in the NavigationView menu, rather
        // than opening the drawer and tapping it.
        landing.onNavigationItemSelected(((NavigationView) phone.view("nav_view")).getMenu().findItem(item));
        // Runs the work the selection started, so the chosen fragment and its toolbar title are in
        // place before the caller asserts.
        phone.settle();
        return landing;
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void submitNewsShowsItsFormatAndKeepsTheDrawerAfterTheBell() {
        drawer(R.id.nav_submitNews);
        assertTrue(StartTest.shown(phone) instanceof SubmitNews);
        assertEquals("Submit News", text("toolbarTitleTV"));
        // The format layout is taken as the first child of the fragment's root, and its heading as
        // that layout's first child; reordering the layout breaks this lookup.
        ViewGroup format = (ViewGroup) ((ViewGroup) StartTest.shown(phone).getView()).getChildAt(0);
        TextView heading = (TextView) format.getChildAt(0);
        assertEquals("How to submit news", heading.getText().toString());

        // the bell locks the drawer; back on this screen unlocks it again
        phone.tap("actionNotificationLayout");
        assertTrue(StartTest.shown(phone) instanceof NotificationFragment);
        DrawerLayout d = (DrawerLayout) phone.view("drawer_layout");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, d.getDrawerLockMode(Gravity.START));
        phone.back();
        assertTrue(StartTest.shown(phone) instanceof SubmitNews);
        // The same DrawerLayout instance is read again, so this checks that the lock mode was
        // reset, not that a new drawer was made.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, d.getDrawerLockMode(Gravity.START));
        assertEquals("Submit News", text("toolbarTitleTV"));
    }

    @Test
    public void feedbackGoesOutByMailAndAnEmptyOneIsRefused() throws Exception {
        drawer(R.id.nav_feedback);
        assertTrue(StartTest.shown(phone) instanceof Feedback);
        assertEquals("Feedback", text("toolbarTitleTV"));

        // Text of only spaces is treated as empty: the alert appears and nothing is sent out.
        phone.type("feedbackET", "   ");
        phone.tap("feedbackSendBtn");
        assertEquals("Please enter your feedback", text("alertMsgTV"));
        // Dismissing the alert lets the next taps reach the form.
        phone.tap("okayBtn");
        assertTrue(phone.external.isEmpty());

        phone.type("feedbackET", "Please add a Kannada edition.");
        phone.tap("feedbackSendBtn"); // no mail app on the phone yet
        // With no activity resolving the mail intent, a toast is shown instead of launching
        // anything, and external stays empty.
        assertEquals("No e-mail app found to send the feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.external.isEmpty());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        // Robolectric's package manager resolves the implicit intent only once both the activity
        // and its filter are registered. The filter needs CATEGORY_DEFAULT because implicit starts
        // add that category.
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(mail); // a mail app is installed
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        phone.tap("feedbackSendBtn");
        assertEquals(1, phone.external.size());
        // The mail intent is wrapped in a chooser, so the real SENDTO intent is read from its
        // EXTRA_INTENT.
        Intent chooser = phone.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + Constants.FEEDBACK_EMAIL, email.getDataString());
        assertArrayEquals(new String[] {Constants.FEEDBACK_EMAIL}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add a Kannada edition.", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
