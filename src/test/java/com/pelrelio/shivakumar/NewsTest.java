/*
 * Robolectric tests of the vertical news pager, the news details screen, the reviews list, the
 * image viewer, and deep links into details. Expected texts are fetched with HomeTest.guestPost
 * from the same URLS endpoints, so the screens are compared against backend replies rather than
 * fixed strings. Some tests point the static URLS fields at a closed port or at a local
 * HttpServer, and restore them in finally blocks because those fields are shared by every test in
 * the JVM. The page() helper finds a pager page by its adapter position, and shared() reads the
 * share intent from the last entry in phone.external.
 */
package com.pelrelio.shivakumar;

import static com.pelrelio.shivakumar.HomeTest.guestPost;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.fragments.newsDetails.NewsReview;
import com.pelrelio.shivakumar.utils.*;
import com.sun.net.httpserver.HttpServer;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** News pager, news details, reviews list, image viewer and deep links. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * A new Phone per test, since JUnit makes a new instance for each test method.
     */
    private final Phone phone = new Phone();

    private String tv(String idName) {
        return ((TextView) phone.view(idName)).getText().toString();
    }

    private static JSONObject details(String newsId) throws Exception {
        // The news object of the details reply, used as the expected values for the details
        // screens.
        return guestPost(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL, "newsId", newsId).getJSONObject("news");
    }

    private NewsDetails openDetails(String newsId, int which, boolean fromNotification) {
        // newsDetailsId picks which screen the details activity shows first (news or comments),
        // and fromNotification is passed with it.
        return (NewsDetails) phone.launch(NewsDetails.class, new Intent(phone.app, NewsDetails.class).putExtra("newsId", newsId)
                .putExtra("newsDetailsId", which).putExtra("fromNotification", fromNotification));
    }

    private Intent shared() {
        // Always reads the newest outgoing intent, a chooser, and returns the share intent inside
        // it; each call re-reads it.
        return phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Swipes the vertical pager to a page and returns that page's view. */
    private View page(VerticalViewPager pager, int position) throws Exception {
        // If the wanted position is past the current count, settle first so a page request already
        // in flight can add its items.
        if (position >= pager.getAdapter().getCount()) phone.settle(); // the next page is on its way
        pager.setCurrentItem(position, false);
        // Idling the main looper lets the pager lay out the new current page and its neighbours
        // before the children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Child order need not match adapter positions, so the position is read from the pager's
        // private LayoutParams field by reflection.
        Field f = VerticalViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (f.getInt(pager.getChildAt(i).getLayoutParams()) == position) return pager.getChildAt(i);
        }
        // Only pages laid out near the current item are children, so any other position ends here.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void pagerPagesAdsShareMoveTopAndOpen() throws Exception {
        JSONArray all = new JSONArray();
        for (int p = 1; p <= 2; p++) {
            JSONArray news = guestPost(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, "pageNo", String.valueOf(p)).getJSONArray("news");
            for (int i = 0; i < news.length(); i++) all.put(news.get(i));
        }
        HomeTest.home(phone).onNavigationItemSelected(((NavigationView) phone.view("nav_view")).getMenu().findItem(R.id.nav_news));
        phone.settle();
        VerticalViewPager pager = (VerticalViewPager) phone.view("verticalViewPager");
        // 25 news of page 1 plus 4 ad pages.
        assertEquals(29, pager.getAdapter().getCount());

        // every news item has its page, ad pages at 3, 9, 15 and 21; pages load ahead until a short one
        int raw = 0;
        // Walking past 29 makes page() settle, so the second page arrives during the walk.
        for (int pos = 0; pos < 34; pos++) {
            View page = page(pager, pos);
            if (pos == 3 || pos == 9 || pos == 15 || pos == 21) {
                assertEquals(View.GONE, page.findViewById(R.id.latestNewsLayout).getVisibility());
                assertEquals("Ad is not loaded.", HomeTest.text(page, R.id.native_ad_body));
            } else {
                JSONObject n = all.getJSONObject(raw++);
                assertEquals(n.getString("heading2"), HomeTest.text(page, R.id.latestNewsTV));
                assertEquals("By: " + n.getString("firstName") + " " + n.getString("lastName"), HomeTest.text(page, R.id.reportedByTV));
            }
        }
        // The two pages hold 30 news (25 + 5). With the 4 ads that gives 34, and because page 2
        // was short no third page is requested.
        assertEquals(30, raw); // and no page after the short second one
        assertEquals(34, pager.getAdapter().getCount());

        // move to top, then share the first page with its picture (storage permission granted)
        phone.tap("action_moveTopImg");
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Moved to top", ShadowToast.getTextOfLatestToast());
        JSONObject first = all.getJSONObject(0);
        View top = page(pager, 0);
        top.findViewById(R.id.shareNewsImg).performClick();
        phone.settle();
        phone.allow();
        assertEquals("image/jpeg", shared().getType());
        // The link is built from the id and the heading, which is URL-encoded, has '+' turned into
        // '-', and is lowercased.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/newsdetails/" + first.getString("newsId") + "-"
                + URLEncoder.encode(first.getString("heading"), "UTF-8").replace('+', '-').toLowerCase() + "."));
        try (FileInputStream in = new FileInputStream(((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            // The first two bytes are combined big-endian and compared with the JPEG start marker.
            assertEquals(0xFFD8, in.read() << 8 | in.read()); // a JPEG
        }

        top.findViewById(R.id.shareLatestNewsTV).performClick(); // "Read more"
        phone.settle();
        assertEquals(first.getString("heading2"), tv("newsTV"));
    }

    @Test
    public void pagerLoadsNextPageAfterFailureAndLeaving() throws Exception {
        HomeTest.home(phone).onNavigationItemSelected(((NavigationView) phone.view("nav_view")).getMenu().findItem(R.id.nav_news));
        phone.settle();
        VerticalViewPager pager = (VerticalViewPager) phone.view("verticalViewPager");
        // Kept so the finally block puts the shared static back even if the page request throws.
        String real = URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL;
        URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = "http://127.0.0.1:1/getCommunityNews.php"; // nothing listens there
        try {
            page(pager, 24); // five before the end: the next page is asked for
            phone.settle();
        } finally {
            URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = real;
        }
        // The failed request shows an alert; it is dismissed before moving on.
        phone.tap("okayBtn");
        page(pager, 0);
        // Returning to position 24 asks for the next page again. Its items still reach the pager
        // though the screen is left while it loads, so the count becomes 34.
        phone.leaveWhileLoading(() -> pager.setCurrentItem(24, false)); // asked for again
        assertEquals(34, pager.getAdapter().getCount());
    }

    @Test
    public void detailsAndReviewsLeftWhileLoadingShowOnReturn() throws Exception {
        // The details screen is left before its reply arrives. On return the article shows and the
        // progress layout is hidden.
        phone.leaveWhileLoading(() -> phone.start(NewsDetails.class, new Intent(phone.app, NewsDetails.class).putExtra("newsId", "101")
                .putExtra("newsDetailsId", Constants.NEWS_DETAILS_NEWS).putExtra("fromNotification", false)));
        assertEquals(details("101").getString("heading2"), tv("newsTV"));
        assertEquals(View.GONE, phone.view("progressLayout").getVisibility());

        // With the comment target and fromNotification true, the reviews list is shown, with the
        // three reviews of news 101.
        phone.leaveWhileLoading(() -> phone.start(NewsDetails.class, new Intent(phone.app, NewsDetails.class).putExtra("newsId", "101")
                .putExtra("newsDetailsId", Constants.NEWS_DETAILS_COMMENT).putExtra("fromNotification", true)));
        assertEquals(View.VISIBLE, phone.view("reviewList").getVisibility());
        assertEquals(3, phone.list("reviewList").getAdapter().getItemCount());
    }

    /** Serves the backend's reply to this request with the folder cut from the news pictures' paths. */
    private static HttpServer withoutFolders(String url, String key, String value) throws IOException {
        // Port 0 lets the system pick a free port, which the caller reads back through
        // getAddress().getPort().
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b;
            try {
                // Each request fetches a fresh backend reply. The regex removes "news_images/" and
                // also its JSON-escaped form with a backslash before the slash.
                b = guestPost(url, key, value).toString().replaceAll("news_images\\\\?/", "").getBytes("UTF-8");
            } catch (Exception e) {
                // An HttpHandler may throw only IOException, so other failures are wrapped.
                throw new IOException(e);
            }
            // The content length is sent as the byte count before the body is written.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    @Test
    public void picturePathsWithoutFolder() throws Exception {
        String list = URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, one = URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL;
        HttpServer a = withoutFolders(list, "pageNo", "1"), b = withoutFolders(one, "newsId", "101");
        URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = "http://127.0.0.1:" + a.getAddress().getPort() + "/getCommunityNews.php";
        URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL = "http://127.0.0.1:" + b.getAddress().getPort() + "/getNewsDetails.php";
        try {
            HomeTest.home(phone).onNavigationItemSelected(((NavigationView) phone.view("nav_view")).getMenu().findItem(R.id.nav_news));
            phone.settle();
            VerticalViewPager pager = (VerticalViewPager) phone.view("verticalViewPager");
            // The expected heading comes from the unmodified reply; headings are untouched by the
            // path rewrite.
            assertEquals(guestPost(list, "pageNo", "1").getJSONArray("news").getJSONObject(0).getString("heading2"),
                    HomeTest.text(page(pager, 0), R.id.latestNewsTV));
            openDetails("101", Constants.NEWS_DETAILS_NEWS, false);
            assertEquals(details("101").getJSONArray("relatedNews").getJSONObject(0).getString("heading2"), tv("relatedNews1HeaderTV"));
        } finally {
            URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = list;
            URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL = one;
            a.stop(0);
            b.stop(0);
        }
    }

    @Test
    public void detailsTilesViewerRelatedShareComments() throws Exception {
        JSONObject n = details("101");
        JSONArray images = n.getJSONArray("images"), related = n.getJSONArray("relatedNews");
        NewsDetails screen = openDetails("101", Constants.NEWS_DETAILS_NEWS, false);
        assertEquals(n.getString("heading2"), tv("newsTV"));
        assertEquals("3", tv("commentCountTV"));
        // The count shows images beyond the first five: eight images would give "+3".
        assertEquals("+" + (images.length() - 5), tv("imgCountTV"));

        // a tile picks the picture; the big picture opens the image viewer, which pinch-zooms
        phone.tap("refImgLayout3");
        phone.tap("newsDetailsImg");
        // Tile 3 selects image index 2; tapping the big picture then opens the viewer with that
        // path.
        assertEquals(images.getJSONObject(2).getString("imagePath"), phone.top().getIntent().getStringExtra("imagePath"));
        TouchImageView image = (TouchImageView) phone.view("imageView");
        assertEquals(64, image.getDrawable().getIntrinsicWidth()); // the picture, not a placeholder
        // pinch() returns the scale ratio, so more than 1.5 means the picture zoomed in.
        assertTrue(pinch(image) > 1.5f);
        phone.back();
        // Tile 6 opens the viewer directly, with image index 4, without the big picture being
        // tapped.
        phone.tap("refImgLayout6");
        assertEquals(images.getJSONObject(4).getString("imagePath"), phone.top().getIntent().getStringExtra("imagePath"));
        phone.back();

        // related news open the next details, back returns
        assertEquals(related.getJSONObject(0).getString("heading2"), tv("relatedNews1HeaderTV"));
        phone.tap("relatedNews3Layout");
        assertEquals(related.getJSONObject(2).getString("heading2"), tv("newsTV"));
        // The related item's view count is 1000 or more, so it shows the one-decimal K form.
        assertTrue(tv("viewsCountTV").matches("\\d+\\.\\dK"));
        phone.back();
        assertEquals(n.getString("heading2"), tv("newsTV"));

        assertTrue(((Toolbar) phone.view("toolbar")).getMenu().findItem(R.id.action_share).isVisible());
        // The activity shadow invokes the menu handler directly, with no toolbar tap.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        phone.settle();
        assertEquals("P Q Example - " + n.getString("heading") + " https://www.newsportal.example/newsdetails/101-ring-road-flyover-opens-to-traffic",
                shared().getStringExtra(Intent.EXTRA_TEXT));

        // the comments count opens the reviews list
        JSONObject review = guestPost(URLS.GET_NEWS_REVIEWS_URL, "newsId", "101").getJSONArray("reviews").getJSONObject(0);
        phone.tap("commentLayout");
        assertEquals(3, phone.list("reviewList").getAdapter().getItemCount());
        View row = phone.row("reviewList", 0);
        assertEquals(review.getString("firstName"), HomeTest.text(row, R.id.reviewNameTV));
        assertEquals(review.getString("review"), HomeTest.text(row, R.id.reviewTV));
        // The rating bar's float is cut to an int to match the backend's integer rating.
        assertEquals(review.getInt("rating"), (int) ((RatingBar) row.findViewById(R.id.reviewRatingBar)).getRating());
        // The list date is formatted with the same Utils.parseDate the test calls.
        assertEquals(Utils.parseDate(review.getString("reviewDate")), HomeTest.text(row, R.id.reviewDateTV));
        phone.back();
        assertEquals(n.getString("heading2"), tv("newsTV"));

        phone.tap("reportNewsLayout"); // a guest is asked to log in
        phone.tap("loginBtn");
        assertTrue(StartTest.shown(phone) instanceof LoginFragment);
    }

    /** Two fingers moving apart over the picture; returns how much it grew. */
    private static float pinch(TouchImageView v) {
        // The image matrix is read before and after; the ratio of the MSCALE_X entries is the zoom
        // factor.
        float[] before = new float[9], after = new float[9];
        v.getImageMatrix().getValues(before);
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1; the first keeps the default id 0.
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // POINTER_DOWN and POINTER_UP must carry the pointer index in their action bits; 1 shifted
        // by ACTION_POINTER_INDEX_SHIFT names index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, move = MotionEvent.ACTION_MOVE;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, move, move, move, move,
                move, move, move, move,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each finger sits spread px from the centre. The spread grows from 40 to 220 over
            // steps 0 to 9 and then holds, so the fingers end 440 px apart (at step 3, 100 px
            // either side).
            int spread = 40 + 20 * Math.min(i, 9);
            pc[0].x = v.getWidth() / 2f - spread; pc[1].x = v.getWidth() / 2f + spread;
            pc[0].y = pc[1].y = v.getHeight() / 2f;
            // The first down and the last up carry one pointer; every event between carries two.
            int fingers = i == 0 || i == actions.length - 1 ? 1 : 2;
            // Events are 20 ms apart, with precision 1 on both axes and no meta state, edge flags,
            // or source.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, actions[i], fingers, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.getImageMatrix().getValues(after);
        return after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X];
    }

    @Test
    public void loggedInReportYourReviewAndNoPermission() throws Exception {
        // Logs in as a test user before the report, so the report form is shown instead of the
        // guest login prompt.
        HomeTest.loginAsha(phone);
        openDetails("101", Constants.NEWS_DETAILS_NEWS, false);
        phone.tap("reportNewsLayout");
        phone.tap("submit_button");
        // A blank reason sets an error on the field and keeps the dialog open.
        assertEquals("Please enter reason", ((EditText) phone.view("reportET")).getError().toString());
        phone.type("reportET", "Wrong date in the article");
        phone.tap("submit_button");
        // A valid reason closes the dialog and shows a thank-you toast.
        assertNull(phone.dialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you, Asha"));

        phone.tap("commentLayout"); // the user's own (oldest) review is shown as "You"
        // Row 2 is the last of three rows, and the code comment puts the oldest review there.
        assertEquals("You", HomeTest.text(phone.row("reviewList", 2), R.id.reviewNameTV));

        // news the user may not see: the server's message, no article, no share
        NewsDetails restricted = openDetails("125", Constants.NEWS_DETAILS_NEWS, false);
        assertEquals("You don't have permission to view this news", tv("noPermissionTV"));
        assertEquals(View.GONE, phone.view("scrollView").getVisibility());
        // The share item is hidden when permission is refused.
        assertFalse(((Toolbar) restricted.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible());
    }

    @Test
    public void deepLinksAndBackFromNotification() throws Exception {
        // The two links use different hosts; both must resolve, through the app's declared
        // filters, to NewsDetails.
        for (String link : new String[] {"https://news.example/newsdetails/103-monsoon-preparedness-drive-begins-in-ward-12",
                "https://www.newsportal.example/newsdetails/102-city-libraries-extend-weekend-hours"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving against the package manager proves the manifest declares the links, not
            // just that the activity can open them.
            ResolveInfo ri = phone.app.getPackageManager().resolveActivity(view, 0);
            assertEquals(NewsDetails.class.getName(), ri.activityInfo.name);
            phone.launch(NewsDetails.class, view.setClassName(phone.app, ri.activityInfo.name));
            // The id is the three characters after the last slash, for example "103" from
            // "103-monsoon-...".
            assertEquals(details(link.substring(link.lastIndexOf('/') + 1, link.lastIndexOf('/') + 4)).getString("heading2"), tv("newsTV"));
            phone.back(); // back from a link goes home
            assertTrue(StartTest.shown(phone) instanceof Dashboard);
        }

        // a comments notification: reviews first, back shows the news, back again goes home
        NewsDetails screen = openDetails("101", Constants.NEWS_DETAILS_COMMENT, true);
        // The comment target puts NewsReview in the container before the news fragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof NewsReview);
        assertEquals(3, phone.list("reviewList").getAdapter().getItemCount());
        phone.back();
        assertEquals(details("101").getString("heading2"), tv("newsTV"));
        phone.back();
        assertTrue(StartTest.shown(phone) instanceof Dashboard);
    }
}
