package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.youtube.player.StandInYouTubePlayer;
import com.pelrelio.shivakumar.fragments.AboutMeFragment;
import com.pelrelio.shivakumar.fragments.FacebookWebview;
import com.pelrelio.shivakumar.fragments.PartiesWebsite;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About (from the drawer and the leader icon): Info, Videos and the player, Website, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Phone phone = new Phone();

    private LandingScreenTemp home() {
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", false).putBoolean("isDashboardShown", true).commit();
        phone.launch(Splash.class);
        return (LandingScreenTemp) phone.top();
    }

    private ViewPager pager() {
        return (ViewPager) phone.view("viewpager");
    }

    private List<String> tabs() {
        TabLayout t = (TabLayout) phone.view("tabLayout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) titles.add(String.valueOf(t.getTabAt(i).getText()));
        return titles;
    }

    /** Taps a tab by its title, as a person would, and returns the page it shows. */
    private Fragment openTab(String title) {
        TabLayout t = (TabLayout) phone.view("tabLayout");
        t.getTabAt(tabs().indexOf(title)).select();
        phone.settle();
        ViewPager p = pager();
        return (Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem());
    }

    private static WebView webView(Fragment page) {
        ViewGroup box = page.getView().findViewById(R.id.partiesweblayout);
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof WebView) return (WebView) box.getChildAt(i);
        throw new AssertionError("no web view");
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void infoVideosPlayerAndWebsiteFromTheDrawer() {
        LandingScreenTemp landing = home();
        android.support.design.widget.NavigationView nav = (android.support.design.widget.NavigationView) phone.view("nav_view");
        landing.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        phone.settle();
        assertTrue(StartTest.shown(phone) instanceof AboutMeFragment);
        assertEquals(List.of("Info", "Videos", "Website"), tabs());

        // Info: the leader's details from getLeaderDetails, the party logo, the links
        assertEquals("Arun Deshpande", text("leadername"));
        assertEquals("Party: Example People's Party", text("leaderpartyname"));
        assertEquals("DOB: 15 May 1962", text("leaderbirth"));
        assertTrue(text("contentinfo").contains("public transport"));
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) phone.view("partyLogo")).getDrawable();
        assertEquals(32, logo.getBitmap().getWidth()); // the 32 px logo from the backend, not the 96 px placeholder
        phone.tap("websiteLinkTV");
        phone.tap("wiki");
        phone.tap("facebook");
        assertEquals(3, phone.external.size());
        String[] links = {"https://example.org/arun-deshpande", "https://wiki.example/Arun_Deshpande", "https://social.example/arun.deshpande"};
        for (int i = 0; i < 3; i++) {
            assertEquals(Intent.ACTION_VIEW, phone.external.get(i).getAction());
            assertEquals(links[i], phone.external.get(i).getDataString());
        }

        // Videos: the list, and a tap plays the video in the player
        openTab("Videos");
        assertEquals(3, phone.list("newsList").getAdapter().getItemCount());
        View row = phone.row("newsList", 1);
        assertEquals("Inaugurating the ring road flyover", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        row.findViewById(R.id.cardView).performClick();
        phone.settle();
        YouTubeTest player = (YouTubeTest) phone.top();
        assertEquals("Bq7rT1mZ8cD", ((StandInYouTubePlayer) player.youTubePlayer).getCuedVideoId());
        phone.back();
        assertTrue(phone.top() instanceof LandingScreenTemp);

        // Website: the site loads in the tab
        Fragment site = openTab("Website");
        assertTrue(site instanceof PartiesWebsite);
        assertEquals("https://news.example/communitydetails/82", shadowOf(webView(site)).getLastLoadedUrl());
    }

    /** About left while it loads shows the leader on return; About closed while it loads is left quietly. */
    @Test
    public void aboutLeftOrClosedWhileLoading() throws Exception {
        home();
        phone.leaveWhileLoading(() -> { // the details are still loading
            phone.view("politicianImg").performClick();
            phone.moment();
        });
        assertEquals(View.VISIBLE, phone.view("scrollView").getVisibility());
        assertEquals("Arun Deshpande", text("leadername"));

        HomeTest.loginAsha(phone);
        HomeTest.home(phone);
        HomeTest.post(com.pelrelio.shivakumar.utils.URLS.LOGIN_URL, "userName", "asha@example.com",
                "password", com.pelrelio.shivakumar.utils.Utils.md5("secret123")); // a login elsewhere: the stored token is stale
        phone.whileLoading(() -> {
            phone.view("politicianImg").performClick();
            phone.moment();
        }, () -> phone.top().onBackPressed()); // home again before the videos have come
        phone.settle();
        assertEquals("Access Token invalid", text("alertMsgTV")); // from home's own request
    }

    private void about(String leaderId, String facebookId, String website) {
        Bundle args = new Bundle();
        args.putString("leaderId", leaderId);
        args.putString("queryText", "Arun Deshpande");
        args.putString("facebookId", facebookId);
        args.putString("website", website);
        args.putString("partyLogo", "null");
        Fragment f = new AboutMeFragment();
        f.setArguments(args);
        ((LandingScreenTemp) phone.top()).getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, f).commit();
        phone.settle();
    }

    /** The tab list rules: Info and Videos always; Facebook, then Website, when given ("null" is none); an unknown leader. */
    @Test
    public void tabListRulesAndTheFacebookTab() {
        home();
        phone.tap("politicianImg");
        assertTrue(StartTest.shown(phone) instanceof AboutMeFragment);

        about("16", "arun.deshpande", "https://example.org/arun-deshpande");
        assertEquals(List.of("Info", "Videos", "Facebook", "Website"), tabs());
        Fragment fb = openTab("Facebook");
        assertTrue(fb instanceof FacebookWebview);
        assertEquals("https://www.facebook.com/arun.deshpande", shadowOf(webView(fb)).getLastLoadedUrl());

        about("16", "arun.deshpande", "NULL");
        assertEquals(List.of("Info", "Videos", "Facebook"), tabs());
        about("16", "null", null);
        assertEquals(List.of("Info", "Videos"), tabs());

        // a leader the backend does not know: its message in a warning, and no videos
        about("99", null, "");
        assertEquals(List.of("Info", "Videos"), tabs());
        assertEquals("Leader not found", text("alertMsgTV"));
        phone.tap("okayBtn");
        assertEquals(View.GONE, phone.view("scrollView").getVisibility());
        assertEquals("No Videos found", text("noNewsTV"));
    }
}
