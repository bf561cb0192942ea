/*
 * Checks the rules the discussion screens rest on, against a local HttpServer that serves pages of
 * generated discussions, and, for likes and replies, against the configured server. rows() turns
 * the visible list into labels, and expected() builds the labels the layout rules predict, so each
 * test compares two lists of strings. pagesAsked records every pageNo the local server receives,
 * and total sets how many items it serves. Tests point the static URLS fields at the local server
 * or at a port where nothing listens, and restore them in finally.
 */
package com.pelrelio.shivakumar;

import static com.pelrelio.shivakumar.DiscussionTest.count;
import static com.pelrelio.shivakumar.DiscussionTest.post;
import static com.pelrelio.shivakumar.DiscussionTest.prefs;
import static com.pelrelio.shivakumar.DiscussionTest.row;
import static com.pelrelio.shivakumar.DiscussionTest.shown;
import static com.pelrelio.shivakumar.DiscussionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelrelio.shivakumar.fragments.DiscussionDetails;
import com.pelrelio.shivakumar.fragments.DiscussionList;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.URLS;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the discussion jobs rest on: placeholder rows, where paging stops, like states. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionRulesTest {
    private final Phone phone = new Phone();
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> pagesAsked = java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a total changed between refreshes is seen by the handler thread.
     */
    private volatile int total;

    /** A discussion list of `total` items (T0 newest), cut in pages of 25; every third has a picture. */
    private HttpServer listServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // The body is read as a form; without a pageNo field the page counts as "1".
            String page = "1";
            for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                if (kv.startsWith("pageNo=")) page = URLDecoder.decode(kv.substring(7), "UTF-8");
            pagesAsked.add(page);
            JSONArray a = new JSONArray();
            try {
                // Page p serves indices (p-1)*25 up to min(total, p*25)-1. With total 53, page 1
                // serves 0-24, page 2 serves 25-49, page 3 serves 50-52, and page 4 serves none.
                for (int i = (Integer.parseInt(page) - 1) * 25; i < Math.min(total, Integer.parseInt(page) * 25); i++)
                    a.put(new JSONObject().put("discussionId", "" + (900 + i)).put("title", "T" + i).put("discussion", "D" + i)
                            .put("image_url", i % 3 == 0 ? "discussion_images/d1.png" : "").put("createdDate", "2026-01-01 10:00:00")
                            .put("hdkuserId", "1").put("app", "android").put("status", "1").put("firstName", "Asha Rao")
                            .put("profilePic", "").put("isLike", "N").put("discussionReplyCount", "0").put("likesCount", "0"));
                byte[] b = new JSONObject().put("responseCode", 1).put("responseMessage", "Success").put("Discussions", a)
                        .put("currentTime", "2026-01-02 10:00:00").toString().getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, b.length);
                try (OutputStream o = x.getResponseBody()) {
                    o.write(b);
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        s.start();
        return s;
    }

    /** Each row: "create", "ad", "footer" or the title, with "+pic" when its picture shows and "+spinner" when the spinner does. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        int n = count(phone, "newsList");
        for (int i = 0; i < n; i++) {
            View v = row(phone, "newsList", i);
            // A row without a cardView is counted as an ad.
            if (v.findViewById(R.id.cardView) == null) {
                out.add("ad");
                continue;
            }
            String spinner = v.findViewById(R.id.progressent).getVisibility() == View.VISIBLE ? "+spinner" : "";
            boolean create = v.findViewById(R.id.createDiscussionTV).getVisibility() == View.VISIBLE;
            // The last row is always labelled footer, adding +create if its create text shows.
            if (i == n - 1) out.add("footer" + (create ? "+create" : "") + spinner);
            else if (create) out.add("create" + spinner);
            else out.add(text(v, R.id.topicTV) + (v.findViewById(R.id.topicImg).getVisibility() == View.VISIBLE ? "+pic" : "") + spinner);
        }
        return out;
    }

    /**
     * Starts with the create row and adds an ad whenever the list size is a multiple of 6 up to
     * 24. For 25 items this gives create, T0-T4, ad at 6, then ads at 12, 18 and 24, then T20-T24.
     * Size 30 is over 24, so the footer comes next.
     */
    private List<String> expected(int items, String footer) {
        List<String> out = new ArrayList<>(Arrays.asList("create"));
        for (int i = 0; i < items; i++) {
            if (out.size() % 6 == 0 && out.size() <= 24) out.add("ad");
            out.add("T" + i + (i % 3 == 0 ? "+pic" : ""));
        }
        if (out.size() % 6 == 0 && out.size() <= 24) out.add("ad"); // the footer slot itself may be an ad slot
        else out.add(footer);
        return out;
    }

    @Test
    public void listPlaceholderRowsPagingStopAndEmptyMessage() throws Exception {
        String real = URLS.GET_DISCUSSION_LIST_URL;
        HttpServer s = listServer();
        // 53 items come in pages of 25, 25 and 3.
        total = 53;
        try {
            URLS.GET_DISCUSSION_LIST_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/getDiscussionList.php";
            DiscussionTest.openAsGuest(phone);
            assertEquals(expected(25, "footer+spinner"), rows());
            phone.scrollToEnd("newsList");
            phone.scrollToEnd("newsList");
            // Each scroll to the end asks for one more page, so two scrolls ask for pages 2 and 3.
            assertEquals(Arrays.asList("1", "2", "3"), pagesAsked);
            assertEquals(expected(53, "footer"), rows()); // ads at 6, 12, 18, 24; every item once; no spinner
            DiscussionTest.scrollToTop(phone, "newsList");
            phone.scrollToEnd("newsList");
            // A page shorter than 25 ends the paging, so scrolling again sends no fourth request.
            assertEquals(3, pagesAsked.size()); // a short page was the last

            phone.pullToRefresh("swipeContainer");
            // The refresh reloads page 1; only the first 30 rows are compared.
            assertEquals(expected(25, "").subList(0, 30), rows().subList(0, 30)); // pictures follow their rows after a refresh
            DiscussionTest.scrollToTop(phone, "newsList");
            phone.scrollToEnd("newsList");
            // After a refresh, paging starts again from page 2.
            assertEquals(Arrays.asList("1", "2", "3", "1", "2"), pagesAsked); // paging runs again

            // With no items, the list shows the empty message, only the create and footer rows
            // remain, and the spinner must stop.
            total = 0;
            phone.pullToRefresh("swipeContainer");
            assertEquals(Constants.NO_DISCUSSION_MSG, text(phone.view("noNewsTV"), R.id.noNewsTV));
            assertEquals(Arrays.asList("create", "footer"), rows());
            assertFalse(((SwipeRefreshLayout) phone.view("swipeContainer")).isRefreshing());
        } finally {
            URLS.GET_DISCUSSION_LIST_URL = real;
            s.stop(0);
        }
    }

    /** A list left while loading ends its load on return; a failed refresh stops its spinner; a failed next page is asked for again. */
    @Test
    public void listLoadLeftOpenAndFailedPagesAskedAgain() throws Exception {
        String real = URLS.GET_DISCUSSION_LIST_URL;
        HttpServer s = listServer();
        total = 53;
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/getDiscussionList.php";
        try {
            URLS.GET_DISCUSSION_LIST_URL = url;
            // The landing screen is started while the app is away and the first page is still
            // loading; on return, the progress layout must be gone and page 1 shown.
            phone.leaveWhileLoading(() -> phone.start(LandingScreenTemp.class, // the first page is still loading
                    new Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", 11003)));
            assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
            assertEquals(expected(25, "footer+spinner"), rows());

            // Nothing listens on port 1, so each request fails with a connection error.
            URLS.GET_DISCUSSION_LIST_URL = "http://127.0.0.1:1/getDiscussionList.php"; // nothing listens there
            phone.pullToRefresh("swipeContainer");
            // The failed refresh stops the spinner, and its alert is closed before the next step.
            assertFalse(((SwipeRefreshLayout) phone.view("swipeContainer")).isRefreshing());
            phone.tap("okayBtn");
            phone.scrollToEnd("newsList");
            // A failed next page shows the connection error alert.
            assertEquals(Constants.SERVER_CONNECTION_ERROR, text(phone.view("alertMsgTV"), R.id.alertMsgTV));
            phone.tap("okayBtn");
            URLS.GET_DISCUSSION_LIST_URL = url;
            DiscussionTest.scrollToTop(phone, "newsList");
            phone.scrollToEnd("newsList");
            // The failed request never reached the server, so pages "1", "2" means page 2 was
            // asked for again and served once the URL was restored.
            assertEquals(Arrays.asList("1", "2"), pagesAsked);
            assertEquals(expected(50, "footer+spinner"), rows());

            // The rows loaded so far stay after the failed refresh, so the next scroll asks for
            // page 3 and the list ends at 53 items.
            URLS.GET_DISCUSSION_LIST_URL = "http://127.0.0.1:1/getDiscussionList.php"; // a failed refresh keeps the rows shown
            phone.pullToRefresh("swipeContainer");
            phone.tap("okayBtn");
            URLS.GET_DISCUSSION_LIST_URL = url;
            DiscussionTest.scrollToTop(phone, "newsList");
            phone.scrollToEnd("newsList");
            assertEquals(Arrays.asList("1", "2", "3"), pagesAsked);
            assertEquals(expected(53, "footer"), rows());
        } finally {
            URLS.GET_DISCUSSION_LIST_URL = real;
            s.stop(0);
        }
    }

    /** Replies left while loading end their load on return; a failed next page of replies is asked for again. */
    @Test
    public void detailsLoadLeftOpenAndFailedPageAskedAgain() {
        DiscussionTest.openAsGuest(phone);
        phone.leaveWhileLoading(() -> { // the replies are still loading
            // The click and phone.moment() run inside the leave, so the replies are already
            // loading when the app goes away.
            row(phone, "newsList", DiscussionTest.find(phone, DiscussionTest.BUDGET)).findViewById(R.id.cardView).performClick();
            phone.moment();
        });
        assertTrue(shown(phone) instanceof DiscussionDetails);
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());
        // 27 rows are shown once the first load ends; more than 27 after the retry shows the
        // failed page was loaded later.
        assertEquals(27, count(phone, "recyclerView"));
        String real = URLS.GET_DISCUSSION_DETAILS_URL;
        try {
            URLS.GET_DISCUSSION_DETAILS_URL = "http://127.0.0.1:1/getDiscussionDetails.php";
            phone.scrollToEnd("recyclerView");
            assertEquals(Constants.SERVER_CONNECTION_ERROR, text(phone.view("alertMsgTV"), R.id.alertMsgTV));
            phone.tap("okayBtn");
        } finally {
            URLS.GET_DISCUSSION_DETAILS_URL = real;
        }
        DiscussionTest.scrollToTop(phone, "recyclerView");
        phone.scrollToEnd("recyclerView");
        assertTrue(count(phone, "recyclerView") > 27);
    }

    /**
     * The Robolectric shadow gives the resource id the like icon was made from, which is compared
     * with R.mipmap values.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.likeImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeStateChangesAndARefusedTokenWaitsForOk() throws Exception {
        DiscussionTest.loginAsAsha(phone);
        // A nanoTime title makes the new discussion easy to tell apart at row 1, the newest one,
        // just below the create row.
        String title = "Fresh " + System.nanoTime();
        post("submitDiscussion.php", "userName", "asha@example.com", "accessToken", prefs(phone).getString("accessToken", ""),
                "title", title, "discussion", "Nothing yet");
        phone.pullToRefresh("swipeContainer");
        View r = row(phone, "newsList", 1);
        assertEquals(title, text(r, R.id.topicTV));
        // With no likes and no replies, the count text is empty.
        assertEquals("", text(r, R.id.noOfReplyTV));
        assertEquals(R.mipmap.upvote, icon(r));
        r.findViewById(R.id.likeLayout).performClick();
        r.findViewById(R.id.likeLayout).performClick(); // a second tap at once is dropped
        phone.settle();
        r = row(phone, "newsList", 1);
        // A single like is counted, so the second tap had no effect.
        assertEquals("1 Likes", text(r, R.id.noOfReplyTV));
        assertEquals("Unlike", text(r, R.id.likeTV));
        assertEquals(R.mipmap.upvote_s, icon(r));

        r.findViewById(R.id.cardView).performClick();
        phone.settle();
        View head = row(phone, "recyclerView", 0);
        assertEquals("1 Likes", text(head, R.id.noOfReplyTV));
        assertEquals("No Reply yet", text(head, R.id.replyHeaderTV));
        // A discussion with no replies lists only its header and a spinner row.
        assertEquals(2, count(phone, "recyclerView")); // the header and the spinner row
        phone.type("chatTextET", "First!");
        phone.tap("sendMsgLayout");
        head = row(phone, "recyclerView", 0);
        assertEquals("1 Likes / 1 Replies", text(head, R.id.noOfReplyTV));
        assertEquals("Replies", text(head, R.id.replyHeaderTV));
        head.findViewById(R.id.likeLayout).performClick();
        phone.settle();
        head = row(phone, "recyclerView", 0);
        // With zero likes, only the reply count is shown.
        assertEquals("1 Replies", text(head, R.id.noOfReplyTV));
        assertEquals("Like", text(head, R.id.likeTV));
        assertEquals(R.mipmap.upvote, icon(head));
        phone.back();
        assertTrue(shown(phone) instanceof DiscussionList);
        r = row(phone, "newsList", 1);
        // After going back, the list row shows the like and reply changes made on the details
        // screen.
        assertEquals("1 Replies", text(r, R.id.noOfReplyTV));
        assertEquals("Like", text(r, R.id.likeTV));

        r.findViewById(R.id.cardView).performClick();
        phone.settle();
        // A direct login for the same user from another device id makes the server issue a new
        // token, so the token this phone holds is refused.
        post("checkLogin.php", "userName", "asha@example.com", "password", "5dba6284fe6f4b615694a6ec08e46428",
                "accessToken", "x", "gcmid", "other-device");
        row(phone, "recyclerView", 0).findViewById(R.id.likeLayout).performClick();
        phone.settle();
        assertEquals("Access Token invalid", text(phone.view("alertMsgTV"), R.id.alertMsgTV));
        // The logout waits for OK: the session flag and the screen stay until the alert is closed.
        assertTrue(prefs(phone).getBoolean("loggedIn", false)); // not until the person reads it
        assertTrue(shown(phone) instanceof DiscussionDetails);
        phone.tap("okayBtn");
        assertFalse(prefs(phone).getBoolean("loggedIn", true));
        assertTrue(shown(phone) instanceof LoginFragment);
    }

    @Test
    public void resultScreenUpAndBackReturnToTheListOnce() {
        // Runs the same checks twice: once leaving through the up arrow and once through back.
        for (boolean up : new boolean[] {true, false}) {
            // fragmentPos 11003 is the position the result screen hands to the landing screen,
            // which must then show DiscussionList.
            Intent i = new Intent(phone.app, ResultScreen.class).putExtra("resultMessage", "<b>Done</b>").putExtra("fragmentPos", 11003);
            phone.launch(ResultScreen.class, i);
            assertEquals("Done", ((TextView) phone.view("resultInfoTV")).getText().toString());
            if (up) shadowOf(phone.top()).clickMenuItem(android.R.id.home);
            else phone.top().onBackPressed();
            phone.settle();
            assertTrue(phone.top() instanceof LandingScreenTemp);
            assertTrue(shown(phone) instanceof DiscussionList);
            // Two backs reach the exit prompt. Tapping yes leaves no activity, which proves
            // ResultScreen is not left below the list.
            phone.back(); // the list, then home, then exit: ResultScreen is not left below
            phone.back();
            assertEquals(Constants.EXIT_ALERT, text(phone.view("exitInfoTV"), R.id.exitInfoTV));
            phone.tap("yesTV");
            assertNull(phone.top());
        }
    }
}
