/*
 * Robolectric tests that drive the app through a Phone and check which activity or fragment ends
 * up showing. Each test writes the "DKShivakumarPrefs" flags, launches Splash and follows where it
 * routes: intro slides on a first run, Dashboard when logged in or when the dashboard was already
 * seen, LoginFragment otherwise. The landing test then walks the toolbar, the about-me screen, the
 * drawer, the back key and the exit dialog.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.pelrelio.shivakumar.fragments.AboutMeFragment;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.DiscussionList;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Splash routes, and the landing screen's toolbar, drawer and back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Phone and
     * activity stack.
     */
    private final Phone phone = new Phone();

    /**
     * Casts the top activity to LandingScreenTemp, so it throws ClassCastException while any other
     * activity is on top.
     */
    static Fragment shown(Phone phone) {
        return ((LandingScreenTemp) phone.top()).getSupportFragmentManager().findFragmentById(R.id.container_frame);
    }

    /**
     * commit() writes synchronously, so the flags are stored before the next launch of Splash.
     */
    private void prefs(boolean firstTime, boolean loggedIn, boolean dashboardShown) {
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", firstTime).putBoolean("loggedIn", loggedIn)
                .putBoolean("isDashboardShown", dashboardShown).commit();
    }

    @Test
    public void firstRunShowsIntroSlidesThenLogin() {
        // No flags are written here, so Splash treats this as a first run.
        phone.launch(Splash.class);
        assertTrue(phone.top() instanceof InitialSlider);
        phone.tap("getStartedBtn");
        assertTrue(shown(phone) instanceof LoginFragment);
        assertFalse(phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).getBoolean("firstTime", true));
    }

    @Test
    public void loggedInGoesHome() {
        prefs(false, true, false);
        phone.launch(Splash.class);
        assertTrue(shown(phone) instanceof Dashboard);
        assertTrue(phone.list("newsList").getAdapter().getItemCount() > 10);
    }

    @Test
    public void dashboardSeenGoesHomeElseLogin() {
        prefs(false, false, true);
        phone.launch(Splash.class);
        assertTrue(shown(phone) instanceof Dashboard);

        // The second Phone shares the application and its prefs, so the flags are rewritten before
        // its launch; shown(other) reads only its own stack.
        Phone other = new Phone();
        prefs(false, false, false);
        other.launch(Splash.class);
        assertTrue(shown(other) instanceof LoginFragment);
    }

    @Test
    public void landingToolbarDrawerAndBack() {
        prefs(false, true, true);
        // This is the name the drawer header is expected to show.
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit().putString("fullName", "Asha").commit();
        phone.launch(Splash.class);
        LandingScreenTemp landing = (LandingScreenTemp) phone.top();
        assertEquals("Home", ((TextView) phone.view("toolbarTitleTV")).getText().toString());
        assertEquals(View.VISIBLE, phone.view("fab").getVisibility());

        phone.tap("politicianImg");
        assertTrue(shown(phone) instanceof AboutMeFragment);
        phone.back();
        assertTrue(String.valueOf(shown(phone)), shown(phone) instanceof Dashboard);

        android.support.design.widget.NavigationView nav = (android.support.design.widget.NavigationView) phone.view("nav_view");
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.usernameTV)).getText().toString());
        assertEquals("Logout", nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());

        // The drawer item's handler is called directly rather than tapped, so settle() is needed
        // to let the fragment change run.
        landing.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_discussion));
        phone.settle();
        assertTrue(shown(phone) instanceof DiscussionList);

        phone.back();
        assertTrue(shown(phone) instanceof Dashboard);
        // A back press on Dashboard opens the exit dialog; view() searches the showing dialog
        // before the activity.
        phone.back();
        assertEquals(Constants.EXIT_ALERT, ((TextView) phone.view("exitInfoTV")).getText().toString());
        phone.tap("yesTV");
        assertTrue(landing.isFinishing());
    }
}
