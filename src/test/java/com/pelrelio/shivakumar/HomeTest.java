/*
 * Tests the home feed that LandingScreenTemp shows at fragmentPos 1, and the promotion dialog a
 * push notification opens. The app's screen is compared with responses fetched directly using the
 * same request helper. Helpers post as the guest community user, or log a user in at the server
 * and write the session into the app's preferences. homeAt swaps the static URLS.GET_DASHBOARD_URL
 * to force a refused connection, a timeout or an empty local server, and restores it in finally.
 * Row counts follow the feed layout: cover header, four news, promo row, ad row, the remaining
 * news, spinner row.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.*;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home (Dashboard + DashboardRecyclerAdapter) and the promotion dialog a push opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Phone phone = new Phone();

    /** A request to the backend stand-in, as the app sends it. */
    static JSONObject post(String url, String... kv) throws Exception {
        // Same alternating key/value reading as DiscussionTest.post: an odd count throws. The body
        // is parsed as a JSON object, so a body that is not an object throws JSONException.
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return new JSONObject(new HTTPPostNewRequest(url, m).ExecPOSTRequest());
    }

    static JSONObject guestPost(String url, String key, String value) throws Exception {
        // Fixed guest credentials and communityId 82; key and value add one more field, such as
        // pageNo.
        return post(url, "userName", "GUEST", "accessToken", "GUEST9087654312", "communityId", "82", key, value);
    }

    /** Logs the seeded user in at the backend and stores the session as the login screen does. */
    static void loginAsha(Phone phone) throws Exception {
        // The password is sent as its MD5 hash. The preference keys written below are the ones the
        // discussion tests read for the session.
        JSONObject r = post(URLS.LOGIN_URL, "userName", "asha@example.com", "password", Utils.md5("secret123"));
        phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", true)
                .putString("username", "asha@example.com").putString("accessToken", r.getString("accessToken"))
                .putString("fullName", r.getString("fullName")).putString("userId", r.getString("userId")).commit();
    }

    /** Home, opened as Activity_Start.dashboard opens it. */
    static LandingScreenTemp home(Phone phone) {
        return (LandingScreenTemp) phone.launch(LandingScreenTemp.class, new Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", 1));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String text(String idName) {
        return ((TextView) phone.view(idName)).getText().toString();
    }

    private Intent lastExternal() {
        // Throws IndexOutOfBoundsException if phone.external is empty.
        return phone.external.get(phone.external.size() - 1);
    }

    private int rows() {
        return phone.list("newsList").getAdapter().getItemCount();
    }

    @Test
    public void feedPagesRefreshShareAndOpen() throws Exception {
        // Page 1 is fetched both before and after home opens, so the app's own currentTime falls
        // between them. Each shown date must equal Utils.getTime against one of the two.
        JSONObject page1 = guestPost(URLS.GET_DASHBOARD_URL, "pageNo", "1");
        JSONArray news = page1.getJSONArray("communityNews");
        home(phone);
        String later = guestPost(URLS.GET_DASHBOARD_URL, "pageNo", "1").getString("currentTime"); // the app's time lies between
        assertEquals(String.valueOf(page1.getInt("notificationCount")), text("notificationTV"));

        // cover header, 4 news, promo row, ad row (no ad has loaded), 21 news, spinner row
        assertEquals(29, rows());
        assertEquals(3, ((ViewPager) phone.row("newsList", 0).findViewById(R.id.pager)).getAdapter().getCount());
        for (int i = 0; i < 25; i++) {
            // The first four news sit at rows 1 to 4; the rest shift down by 3 for the header,
            // promo and ad rows, so news 4 is at row 7.
            View row = phone.row("newsList", i < 4 ? i + 1 : i + 3);
            assertEquals(news.getJSONObject(i).getString("heading2"), text(row, R.id.newsHeaderTV));
            String up = news.getJSONObject(i).getString("uploadDate"), shown = text(row, R.id.newsDateTV);
            assertTrue(shown, shown.equals(Utils.getTime(page1.getString("currentTime"), up)) || shown.equals(Utils.getTime(later, up)));
        }
        assertTrue(text(phone.row("newsList", 5), R.id.appDesc2).startsWith("Got a story from your ward?"));
        assertEquals("loading...", text(phone.row("newsList", 6), R.id.native_ad_title));
        assertEquals("Ad is not loaded.", text(phone.row("newsList", 6), R.id.native_ad_body));
        phone.row("newsList", 5).findViewById(R.id.downloadCN).performClick();
        phone.settle();
        assertEquals("market://details?id=com.civic.civicnews", lastExternal().getDataString());

        // more pages on scrolling to the end, until a short page (page 2: 5 news, no header)
        phone.scrollToEnd("newsList");
        // Page 2 adds 5 news, making 34 rows. They take rows 28 to 32, where the spinner was, and
        // the spinner moves to row 33.
        assertEquals(34, rows());
        assertEquals(guestPost(URLS.GET_DASHBOARD_URL, "pageNo", "2").getJSONArray("communityNews").getJSONObject(0).getString("heading2"),
                text(phone.row("newsList", 28), R.id.newsHeaderTV));
        phone.scrollToEnd("newsList");
        // After a short page no further page is requested, so the count stays at 34 and the
        // spinner is hidden.
        assertEquals(34, rows());
        assertEquals(View.GONE, phone.row("newsList", 33).findViewById(R.id.progressent).getVisibility());

        // pull to refresh (from the top of the list) starts again from page 1, and paging goes on from there
        phone.row("newsList", 0);
        phone.pullToRefresh("swipeContainer");
        assertEquals(29, rows());
        assertFalse(((SwipeRefreshLayout) phone.view("swipeContainer")).isRefreshing());
        phone.scrollToEnd("newsList");
        assertEquals(34, rows());

        // share: a chooser with the news link
        JSONObject first = news.getJSONObject(0);
        phone.row("newsList", 1).findViewById(R.id.shareNewsTV).performClick();
        phone.settle();
        Intent share = lastExternal().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link ends with newsId, a dash, and the heading URL-encoded with '+' turned into '-'
        // and lowercased, so the heading "Ward Budget" becomes "ward-budget".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://www.newsportal.example/newsdetails/" + first.getString("newsId")
                + "-" + URLEncoder.encode(first.getString("heading"), "UTF-8").replace('+', '-').toLowerCase()));

        // the card after the promo and ad rows opens its own news
        phone.row("newsList", 7).findViewById(R.id.allNewsCV).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof NewsDetails);
        assertEquals(news.getJSONObject(4).getString("heading2"), text("newsTV"));
    }

    @Test
    public void promotionDialogFromPush() throws Exception {
        // A type 30 push with a target URL shows a visit button; tapping it closes the dialog and
        // opens the URL with ACTION_VIEW.
        phone.launch(LandingScreenTemp.class, push(30, "Visit our community page", "https://news.example/communitydetails/82"));
        assertEquals("Visit our community page", text("titleTV"));
        assertEquals("Come along", text("descriptionTV"));
        phone.tap("visitWebsiteTV");
        assertNull(phone.dialog());
        assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
        assertEquals("https://news.example/communitydetails/82", lastExternal().getDataString());
        phone.pullToRefresh("swipeContainer"); // shown once: page 1 again brings no dialog
        assertNull(phone.dialog());

        // A type 20 push with an empty target hides the visit button, and only the okay action is
        // left.
        phone.launch(LandingScreenTemp.class, push(20, "Community week", ""));
        assertEquals("Community week", text("titleTV"));
        assertEquals(View.GONE, phone.view("visitWebsiteTV").getVisibility());
        phone.tap("okayTV");
        assertNull(phone.dialog());
    }

    /** Hands a push of type 20/30 to the app's messaging service; returns what its notification opens. */
    private Intent push(int type, String title, String targetId) throws Exception {
        Bundle b = new Bundle();
        // The payload travels as a JSON string under "message", with the display fields nested in
        // gcmNotification.
        b.putString("message", new JSONObject().put("type", type).put("gcmNotification", new JSONObject().put("notification", title)
                .put("description", "Come along").put("imagePath", "").put("targetId", targetId)).toString());
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both push types are looked up under notification id 20. The activity intent saved in its
        // PendingIntent is returned for launching.
        return shadowOf(shadowOf(nm).getNotification(20).contentIntent).getSavedIntent();
    }

    /** Opens home with its request going to the given address. */
    private void homeAt(String url) {
        // The real URL is put back in finally, so later tests reach the server even if the launch
        // throws. The default CookieHandler is cleared there too, which removes the timeout
        // handler set below.
        String real = URLS.GET_DASHBOARD_URL;
        URLS.GET_DASHBOARD_URL = url;
        try {
            home(phone);
        } finally {
            URLS.GET_DASHBOARD_URL = real;
            CookieHandler.setDefault(null);
        }
    }

    /** The error dialog's message, after which the dialog is closed. */
    private String errorShown(String url) {
        homeAt(url);
        String msg = text("alertMsgTV");
        phone.tap("okayBtn");
        assertNull(phone.dialog());
        return msg;
    }

    @Test
    public void errorDialogsAndNoNews() throws Exception {
        assertEquals(Constants.SERVER_CONNECTION_ERROR, errorShown("http://127.0.0.1:1/getDashboard.php")); // nothing listens there

        // HttpURLConnection consults the default CookieHandler while sending, so throwing
        // SocketTimeoutException here fails the request as a read timeout would.
        CookieHandler.setDefault(new CookieHandler() { // the server does not answer in time
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> h) throws SocketTimeoutException {
                throw new SocketTimeoutException("Read timed out");
            }

            public void put(URI uri, Map<String, List<String>> h) {
            }
        });
        assertEquals(Constants.TIME_OUT_ERROR, errorShown(URLS.GET_DASHBOARD_URL));

        // a community with no news
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            byte[] b = ("{\"responseCode\":1,\"responseMessage\":\"Success\",\"coverpics\":[],\"communityNews\":[],"
                    + "\"currentTime\":\"2024-01-01 10:00:00\",\"notificationCount\":0,\"civinewsPromoText\":\"\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        empty.start();
        homeAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/getDashboard.php");
        empty.stop(0);
        // With no news, the empty-state text replaces the list and the zero count hides the
        // notification badge.
        assertEquals(View.VISIBLE, phone.view("noNewsTV").getVisibility());
        assertEquals(View.GONE, phone.view("newsList").getVisibility());
        assertEquals(View.GONE, phone.view("notificationTV").getVisibility());
    }

    @Test
    public void loadsAgainAfterLeavingAndFailures() throws Exception {
        phone.leaveWhileLoading(() -> phone.start(LandingScreenTemp.class, new Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", 1)));
        // Leaving while the first load runs must still end with the full first page of 29 rows.
        assertEquals(29, rows());

        // a next page that fails comes on the next scroll; a refresh that fails stops its spinner
        String real = URLS.GET_DASHBOARD_URL;
        URLS.GET_DASHBOARD_URL = "http://127.0.0.1:1/getDashboard.php";
        try {
            phone.scrollToEnd("newsList");
            // The failed next page shows an error dialog, which is closed here. The next scroll
            // must retry page 2 rather than treat paging as finished.
            phone.tap("okayBtn");
            URLS.GET_DASHBOARD_URL = real;
            phone.row("newsList", 0);
            phone.scrollToEnd("newsList");
            assertEquals(34, rows());
            URLS.GET_DASHBOARD_URL = "http://127.0.0.1:1/getDashboard.php";
            // A refresh against the refused address must show the connection error and stop the
            // spinner.
            phone.pullToRefresh("swipeContainer");
        } finally {
            URLS.GET_DASHBOARD_URL = real;
        }
        assertEquals(Constants.SERVER_CONNECTION_ERROR, text("alertMsgTV"));
        assertFalse(((SwipeRefreshLayout) phone.view("swipeContainer")).isRefreshing());
    }

    @Test
    public void staleLoginShowsServerMessageAndLogsOut() throws Exception {
        loginAsha(phone);
        // Logging in again gives the user a new token at the server, so the one loginAsha stored
        // no longer works.
        post(URLS.LOGIN_URL, "userName", "asha@example.com", "password", Utils.md5("secret123")); // the stored token is now stale
        home(phone);
        assertEquals("Access Token invalid", text("alertMsgTV"));
        // After the refusal the stored username is reset to GUEST and the login fragment is shown.
        assertEquals("GUEST", phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).getString("username", ""));
        assertTrue(StartTest.shown(phone) instanceof LoginFragment);
    }
}
