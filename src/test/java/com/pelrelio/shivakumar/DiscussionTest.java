/*
 * Drives the discussion screens under Robolectric against the server that HTTPPostNewRequest
 * reaches. It covers the list with its paging, refresh and like toggling, a discussion's replies,
 * picture and reply box, creating a discussion, and a session the server stops accepting. Static
 * helpers launch LandingScreenTemp at a fragment position, log in through the login screen and
 * post requests directly to read back what the server stored. Rows are found by laying each
 * RecyclerView out at a fixed tall size. Each test gets its own Phone. The tests expect BUDGET to
 * be on the first page and OLDEST to load only after paging.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.pelrelio.shivakumar.fragments.DiscussionDetails;
import com.pelrelio.shivakumar.fragments.DiscussionList;
import com.pelrelio.shivakumar.fragments.DiscussionSubmission;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.URLS;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discussion list, its details, a new discussion, and a token the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    /**
     * Both titles must exist on the server: BUDGET on the first page with a picture, OLDEST only
     * on a later page.
     */
    static final String BUDGET = "What should the ward budget prioritise?"; // newest seeded, with a picture
    static final String OLDEST = "Should the market road be one-way?";
    private final Phone phone = new Phone();

    /**
     * Same preferences file the app keeps its session in; the tests read loggedIn, username and
     * accessToken from it.
     */
    static SharedPreferences prefs(Phone phone) {
        return phone.app.getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
    }

    /** Opens the landing screen as a guest at the discussion list (its drawer entry's handler). */
    static void openAsGuest(Phone phone) {
        open(phone, 11003);
    }

    /**
     * The fragmentPos extra picks the fragment LandingScreenTemp shows once it is launched.
     */
    static void open(Phone phone, int fragmentPos) {
        phone.launch(LandingScreenTemp.class, new android.content.Intent(phone.app, LandingScreenTemp.class).putExtra("fragmentPos", fragmentPos));
    }

    /** Logs in on the app's login screen (the one the login prompt opens), then opens "Discussion". */
    static void login(Phone phone, String email, String pwd) {
        // Expects the login screen to be showing already. It fails at once if loggedIn was not
        // stored, and then leaves the caller on the discussion list through the drawer.
        phone.type("emailET", email);
        phone.type("passwordET", pwd);
        phone.tap("loginBtn");
        assertTrue(prefs(phone).getBoolean("loggedIn", false));
        drawer(phone, R.id.nav_discussion);
    }

    static void loginAsAsha(Phone phone) {
        // Opens at the position whose screen holds the login fields, so login() can type into
        // them.
        open(phone, 11002);
        login(phone, "asha@example.com", "secret123");
    }

    static void drawer(Phone phone, int item) {
        // Calls the activity's navigation handler directly with the menu item instead of tapping
        // the drawer, then settles pending work so the new fragment is in place.
        NavigationView nav = (NavigationView) phone.view("nav_view");
        ((LandingScreenTemp) phone.top()).onNavigationItemSelected(nav.getMenu().findItem(item));
        phone.settle();
    }

    /** Posts to the backend stand-in as another device would. */
    static String post(String php, String... kv) throws Exception {
        // kv is read as alternating key and value. An odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1], and a repeated key keeps its last value.
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        // Returns the raw response body; onServer parses it as JSON.
        return new HTTPPostNewRequest(URLS.MAIN_BASE_URL + php, m).ExecPOSTRequest();
    }

    static android.support.v4.app.Fragment shown(Phone phone) {
        return StartTest.shown(phone);
    }

    /** The row at an adapter position: the list is laid out tall enough to hold every row at once. */
    static View row(Phone phone, String list, int pos) {
        RecyclerView r = (RecyclerView) phone.view(list);
        // Measuring exactly 720 by 60000 and laying out binds every row at once.
        // findViewHolderForAdapterPosition then returns a holder for any position instead of null
        // for rows that would be off screen.
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 60000);
        RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // A hidden view reads as "", so callers can compare hidden fields against the empty
        // string.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    static int count(Phone phone, String list) {
        return phone.list(list).getAdapter().getItemCount();
    }

    /** Position of the discussion card with this title, or -1. */
    static int find(Phone phone, String title) {
        int n = count(phone, "newsList");
        // row() is called first for its layout pass, which gives every position a holder for the
        // loop below.
        RecyclerView r = (RecyclerView) row(phone, "newsList", 0).getParent();
        for (int i = 0; i < n; i++) {
            View v = r.findViewHolderForAdapterPosition(i).itemView;
            View card = v.findViewById(R.id.cardView);
            // The visible-card check skips row 0, the create-discussion entry whose cardView is
            // GONE, and any row without a card.
            if (card != null && card.getVisibility() == View.VISIBLE && title.equals(text(v, R.id.topicTV))) return i;
        }
        return -1;
    }

    /** Back to the first row on a phone-sized screen, so that a fling down scrolls. */
    static void scrollToTop(Phone phone, String list) {
        phone.list(list).scrollToPosition(0);
        phone.list(list);
    }

    /** The discussion as the server has it for this user: {isLike, likesCount}. */
    static String[] onServer(Phone phone, String title) throws Exception {
        // Queries page 1 with the stored username and token and matches on title. A title not on
        // page 1 gives null, so the caller's kept[0] throws NullPointerException.
        org.json.JSONArray a = new org.json.JSONObject(post("getDiscussionList.php", "userName", prefs(phone).getString("username", ""),
                "accessToken", prefs(phone).getString("accessToken", ""), "pageNo", "1")).getJSONArray("Discussions");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("title").equals(title))
                return new String[] {a.getJSONObject(i).getString("isLike"), a.getJSONObject(i).getString("likesCount")};
        return null;
    }

    static int likes(View row) {
        String s = text(row, R.id.noOfReplyTV);
        // Takes the leading number of text such as "12 Likes / 3 Replies", giving 12. Anything
        // else, including "" from a hidden view, counts as 0.
        return s.matches("\\d+ Likes.*") ? Integer.parseInt(s.split(" ")[0]) : 0;
    }

    @Test
    public void listPagesRefreshGuestPromptAndLikeKeptByServer() throws Exception {
        openAsGuest(phone);
        assertTrue(shown(phone) instanceof DiscussionList);
        assertEquals("Discussion", ((TextView) phone.view("toolbarTitleTV")).getText().toString());
        // Row 0 is the create-discussion entry, not a discussion card.
        View create = row(phone, "newsList", 0);
        assertEquals(View.VISIBLE, create.findViewById(R.id.createDiscussionTV).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.cardView).getVisibility());

        View budget = row(phone, "newsList", find(phone, BUDGET));
        assertEquals(View.VISIBLE, budget.findViewById(R.id.topicImg).getVisibility());
        assertTrue(text(budget, R.id.noOfReplyTV), text(budget, R.id.noOfReplyTV).matches("\\d+ Likes / \\d+ Replies"));
        assertTrue(text(budget, R.id.byTV).startsWith("By: "));
        assertFalse(text(budget, R.id.dateTV).isEmpty());
        // Only the first page is loaded here, so OLDEST is not yet in the list.
        assertEquals(-1, find(phone, OLDEST));
        int firstPage = count(phone, "newsList");

        scrollToTop(phone, "newsList");
        // Reaching the end loads the next page, which brings OLDEST in and raises the row count.
        phone.scrollToEnd("newsList");
        View oldest = row(phone, "newsList", find(phone, OLDEST));
        // The expected shape is a two-digit day, a three-letter month, a four-digit year and a
        // 12-hour time with AM or PM.
        assertTrue(text(oldest, R.id.dateTV), text(oldest, R.id.dateTV).matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals(View.GONE, oldest.findViewById(R.id.topicImg).getVisibility());
        assertTrue(count(phone, "newsList") > firstPage);

        phone.pullToRefresh("swipeContainer");
        // A refresh drops the later pages and reloads page 1 only, so the count returns to
        // firstPage.
        assertEquals(firstPage, count(phone, "newsList"));
        assertFalse(((SwipeRefreshLayout) phone.view("swipeContainer")).isRefreshing());

        // a guest is asked to log in for a like and for the FAB
        int pos = find(phone, BUDGET);
        String before = text(row(phone, "newsList", pos), R.id.noOfReplyTV);
        row(phone, "newsList", pos).findViewById(R.id.likeLayout).performClick();
        phone.settle();
        assertNotNull(phone.dialog().findViewById(R.id.loginInfoTV));
        phone.tap("cancel_button");
        // Cancelling the prompt must leave the likes text as it was.
        assertEquals(before, text(row(phone, "newsList", pos), R.id.noOfReplyTV));
        phone.tap("fab");
        phone.tap("loginBtn");
        assertTrue(shown(phone) instanceof LoginFragment);

        login(phone, "asha@example.com", "secret123");
        // Each pass finds the row again, toggles it and checks both the screen and the server's
        // isLike (Y or N) and likesCount. Two passes put the server back in its starting state.
        for (int k = 0; k < 2; k++) { // like, then unlike (or the other way round); the server keeps each
            pos = find(phone, BUDGET);
            View r = row(phone, "newsList", pos);
            boolean liked = text(r, R.id.likeTV).equals("Unlike");
            int n = likes(r);
            r.findViewById(R.id.likeLayout).performClick();
            phone.settle();
            // Fetched again after the click, since the adapter may rebind the row.
            r = row(phone, "newsList", pos);
            assertEquals(liked ? "Like" : "Unlike", text(r, R.id.likeTV));
            assertEquals(liked ? n - 1 : n + 1, likes(r));
            String[] kept = onServer(phone, BUDGET);
            assertEquals(liked ? "N" : "Y", kept[0]);
            assertEquals(String.valueOf(likes(r)), kept[1]);
        }
    }

    @Test
    public void detailsRepliesPagesPictureLikeAndReply() throws Exception {
        openAsGuest(phone);
        row(phone, "newsList", find(phone, BUDGET)).findViewById(R.id.cardView).performClick();
        phone.settle();
        assertTrue(shown(phone) instanceof DiscussionDetails);
        View head = row(phone, "recyclerView", 0);
        assertEquals(BUDGET, text(head, R.id.topicTV));
        assertEquals("Replies", text(head, R.id.replyHeaderTV));
        // The whole text must match the regex, so "12 Likes / 31 Replies" becomes "31".
        int replies = Integer.parseInt(text(head, R.id.noOfReplyTV).replaceAll(".* (\\d+) Replies", "$1"));
        // At least 30 replies means more than one page of 25, so paging is exercised.
        assertTrue(replies >= 30);
        assertEquals(27, count(phone, "recyclerView")); // header, a page of 25 replies, the spinner row
        assertFalse(text(row(phone, "recyclerView", 1), R.id.commentTV).isEmpty());
        scrollToTop(phone, "recyclerView");
        phone.scrollToEnd("recyclerView");
        // With every reply loaded, the rows are the header, the replies and the spinner row: 31
        // replies give 33 rows, the last at index replies + 1.
        assertEquals(replies + 2, count(phone, "recyclerView"));
        assertEquals(View.GONE, row(phone, "recyclerView", replies + 1).findViewById(R.id.progressent).getVisibility());

        row(phone, "recyclerView", 0).findViewById(R.id.topicImg).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof ImageDetails);
        assertEquals("discussion_images/d2.png", phone.top().getIntent().getStringExtra("imagePath"));
        phone.back();

        // a guest who tries to reply is asked to log in, and logs in
        phone.type("chatTextET", "Fix the roads first");
        // The guest is prompted to log in, and login() ends on the discussion list, so the
        // discussion must be opened again.
        phone.tap("sendMsgLayout");
        phone.tap("loginBtn");
        login(phone, "asha@example.com", "secret123");
        row(phone, "newsList", find(phone, BUDGET)).findViewById(R.id.cardView).performClick();
        phone.settle();
        head = row(phone, "recyclerView", 0);
        String like = text(head, R.id.likeTV);
        int n = likes(head);
        head.findViewById(R.id.likeLayout).performClick();
        phone.settle();
        head = row(phone, "recyclerView", 0);
        // One click moves the count by exactly one in the direction given by the label before the
        // click.
        assertEquals(like.equals("Like") ? n + 1 : n - 1, likes(head));
        assertEquals(like.equals("Like") ? "Unlike" : "Like", text(head, R.id.likeTV));

        phone.type("chatTextET", "Fix the roads first");
        phone.tap("sendMsgLayout");
        // The new reply is expected at row 1, straight under the header.
        View mine = row(phone, "recyclerView", 1);
        assertEquals("Asha Rao", text(mine, R.id.otherUserNameTV));
        assertEquals("Fix the roads first", text(mine, R.id.commentTV));
        assertEquals("", ((TextView) phone.view("chatTextET")).getText().toString());
        // The header's reply count must grow by one.
        assertTrue(text(row(phone, "recyclerView", 0), R.id.noOfReplyTV).endsWith(" " + (replies + 1) + " Replies"));
        // A second click restores the like state, so later runs start from the same point.
        row(phone, "recyclerView", 0).findViewById(R.id.likeLayout).performClick(); // back as it was
        phone.settle();
    }

    @Test
    public void createDiscussionShowsResultThenTheList() {
        loginAsAsha(phone);
        row(phone, "newsList", 0).findViewById(R.id.createDiscussionTV).performClick();
        phone.settle();
        assertTrue(shown(phone) instanceof DiscussionSubmission);
        assertEquals("Create Discussion", ((TextView) phone.view("toolbarTitleTV")).getText().toString());
        // With both fields empty, the title check fires first; the text check is reached only once
        // a title is given.
        phone.tap("submitDiscussionBtn");
        assertEquals("Please enter the title of the discussion", ((TextView) phone.view("alertMsgTV")).getText().toString());
        phone.tap("okayBtn");
        phone.type("discussionTitleET", "Only a title");
        phone.tap("submitDiscussionBtn");
        assertEquals("Please enter the discussion", ((TextView) phone.view("alertMsgTV")).getText().toString());
        phone.tap("okayBtn");
        phone.back();
        // Back from the form returns to the list with the drawer unlocked again.
        assertTrue(shown(phone) instanceof DiscussionList);
        DrawerLayout drawer = (DrawerLayout) phone.view("drawer_layout");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        phone.tap("fab");
        assertTrue(shown(phone) instanceof DiscussionSubmission);
        // The nanoTime suffix keeps the title unique, since the server keeps every submitted
        // discussion.
        String title = "Zebra crossing at the bus stand " + System.nanoTime();
        phone.type("discussionTitleET", title);
        phone.type("discussionTextET", "The children cross here every morning.");
        phone.tap("submitDiscussionBtn");
        assertTrue(phone.top() instanceof ResultScreen);
        assertEquals("Your discussion \"" + title + "\" has been submitted",
                ((TextView) phone.view("resultInfoTV")).getText().toString());
        phone.tap("req_submitBtn");
        assertTrue(phone.top() instanceof LandingScreenTemp);
        assertTrue(shown(phone) instanceof DiscussionList);
        // The new discussion is expected first among the cards, at row 1 under the create entry.
        View first = row(phone, "newsList", 1);
        assertEquals(title, text(first, R.id.topicTV));
        assertEquals("By: Asha Rao", text(first, R.id.byTV));
        assertEquals("", text(first, R.id.noOfReplyTV)); // no likes or replies yet
    }

    @Test
    public void refusedTokenLogsOutAndOpensLogin() throws Exception {
        loginAsAsha(phone);
        assertTrue(shown(phone) instanceof DiscussionList);
        post("checkLogin.php", "userName", "asha@example.com", "password", "5dba6284fe6f4b615694a6ec08e46428",
                "accessToken", "x", "gcmid", "other-device"); // a second login elsewhere
        phone.pullToRefresh("swipeContainer");
        assertTrue(shown(phone) instanceof LoginFragment);
        // The default true makes this fail if loggedIn was removed rather than set to false.
        assertFalse(prefs(phone).getBoolean("loggedIn", true));
        assertEquals("GUEST9087654312", prefs(phone).getString("accessToken", ""));
    }
}
