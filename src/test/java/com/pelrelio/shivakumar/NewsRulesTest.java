/*
 * Plain JUnit tests, without Robolectric, of the parsing and formatting rules the home and news
 * screens use. Replies are built as JSON, given a success header by parsed(), and run through
 * JsonParser. The resulting NewsBean rows are then checked for header and placeholder positions,
 * global ids across pages, and the row counts compared with Constants.PAGECOUNT to stop paging.
 * Time and count texts are checked with the default locale set to US before each test and restored
 * after it, because month names and AM/PM depend on the locale.
 */
package com.pelrelio.shivakumar;

import static org.junit.Assert.*;

import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.Utils;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules home and news rest on: feed rows and placeholders, the paging stop, time and count texts. */
public class NewsRulesTest {
    /**
     * Captured when the instance is built, before english() runs, so restore() can put back
     * whatever default the JVM had.
     */
    private final Locale before = Locale.getDefault();

    @Before
    public void english() {
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    private static JsonParser parsed(JSONObject reply) throws Exception {
        // Adds responseCode 1 and a message to the reply; parserResponseHeader() is called before
        // any parse method is used on the parser.
        JsonParser p = new JsonParser(reply.put("responseCode", 1).put("responseMessage", "Success").toString());
        p.parserResponseHeader();
        return p;
    }

    /** count news items of a page of PAGECOUNT, with ids n0, n1, ... counted over the pages */
    private static JSONArray news(int page, int count) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Ids count across pages as (page - 1) * PAGECOUNT + i. The assertions assume
            // PAGECOUNT is 25, so page 2's first item is n25.
            a.put(new JSONObject().put("newsId", "n" + ((page - 1) * Constants.PAGECOUNT + i)).put("heading", "h").put("heading2", "h2")
                    .put("imagePath", "news_images/x.png").put("shortDescription", "s").put("uploadedBy", "u").put("firstName", "f")
                    .put("lastName", "l").put("uploadDate", "2024-01-01 10:00:00").put("categoryName", "c").put("views", "1"));
        }
        return a;
    }

    private static List<NewsBean> home(int page, int count) throws Exception {
        // Three cover images plus the page's news under communityNews. The page number is passed
        // so the parser can decide whether the header and placeholder rows belong.
        return parsed(new JSONObject().put("coverpics", new JSONArray().put("a.png").put("b.png").put("c.png"))
                .put("communityNews", news(page, count))).parseNewsFeed(page).getArrNewsList();
    }

    private static List<NewsBean> pager(int page, int count) throws Exception {
        return parsed(new JSONObject().put("news", news(page, count))).parseVerticalNewsFeed(page).getArrNewsList();
    }

    @Test
    public void feedRowsPlaceholdersAndPagingStop() throws Exception {
        // home page 1: cover header, 4 news, the promo and ad rows (5 and 6), the other 21 news
        List<NewsBean> rows = home(1, 25);
        // 28 = 1 cover header + 25 news + 2 placeholder rows.
        assertEquals(28, rows.size());
        assertEquals(3, rows.get(0).getArrCoverImages().size());
        for (int i : new int[] {0, 5, 6}) assertNull(rows.get(i).getNewsId());
        // Maps news index to row: the first four sit after the header (i + 1); the rest are
        // shifted past the header and both placeholders (i + 3). For example, n4 lands at row 7.
        for (int i = 0; i < 25; i++) assertEquals("n" + i, rows.get(i < 4 ? i + 1 : i + 3).getNewsId());
        rows = home(2, 25); // later pages: news only, no header mid-list
        assertEquals(25, rows.size());
        assertEquals("n25", rows.get(0).getNewsId());
        // Three news plus the cover header give 4 rows.
        assertEquals(4, home(1, 3).size()); // a short first page has no promo and ad rows

        // news pager: ad placeholders at overall pages 3, 9, 15 and 21, all on page 1
        rows = pager(1, 25);
        rows.addAll(pager(2, 25));
        rows.addAll(pager(3, 5));
        // 25 + 25 + 5 = 55 news plus 4 ad rows = 59.
        assertEquals(59, rows.size());
        int news = 0;
        for (int i = 0; i < rows.size(); i++) {
            boolean ad = i == 3 || i == 9 || i == 15 || i == 21;
            // news advances only on non-ad rows, so ids must run n0 to n54 without gaps across the
            // three pages.
            assertEquals("page " + i, ad ? null : "n" + news++, rows.get(i).getNewsId());
        }
        // The uploader text is built from firstName and lastName ("f l"), not from the uploadedBy
        // field ("u").
        assertEquals("f l", rows.get(0).getUploadedBy());

        // paging stop: Dashboard and the news pager ask for more while a page's rows reach PAGECOUNT
        assertTrue(home(1, 25).size() >= Constants.PAGECOUNT && pager(2, 25).size() >= Constants.PAGECOUNT);
        // Later pages get no header or placeholders, so PAGECOUNT - 1 items stay below PAGECOUNT
        // and paging stops.
        assertTrue(home(2, Constants.PAGECOUNT - 1).size() < Constants.PAGECOUNT);
        // An empty page gives zero rows, and a five-item pager page gives five; both are below the
        // threshold.
        assertTrue(home(3, 0).size() < Constants.PAGECOUNT && pager(3, 5).size() < Constants.PAGECOUNT);
    }

    @Test
    public void timeTexts() {
        String now = "2024-03-05 14:07:09";
        // The first case is 39 seconds earlier; the second is a time after now. Both give "Just
        // Now".
        assertEquals("Just Now", Utils.getTime(now, "2024-03-05 14:06:30"));
        assertEquals("Just Now", Utils.getTime(now, "2024-03-05 15:00:00"));
        assertEquals("59 minutes ago", Utils.getTime(now, "2024-03-05 13:08:00"));
        // 59m51s earlier reads in minutes. Exactly one hour reads "1 hour ago", and 2h30m is cut
        // down to "2 hours ago".
        assertEquals("1 hour ago", Utils.getTime(now, "2024-03-05 13:07:09"));
        assertEquals("2 hours ago", Utils.getTime(now, "2024-03-05 11:37:09"));
        // A time on the previous day, under fifteen hours back, is shown as a full date and not as
        // hours.
        assertEquals("04 Mar 2024 11:15 PM", Utils.getTime(now, "2024-03-04 23:15:00"));
        assertEquals("04 Mar 11:15 PM", Utils.getTimeWithoutYear(now, "2024-03-04 23:15:00"));
        // Within the same day the year-less form still uses the relative text: 3h07m09s gives "3
        // hours ago".
        assertEquals("3 hours ago", Utils.getTimeWithoutYear(now, "2024-03-05 11:00:00"));
        assertEquals("05 Mar 2024 02:07 PM", Utils.parseDate(now));
        // Text that does not match the date pattern yields null rather than an exception.
        assertNull(Utils.parseDate("yesterday"));
    }

    @Test
    public void viewAndCommentCountTexts() throws Exception {
        // Below 1000 the count is shown as is. From 1000 it is divided by 1000 with one decimal:
        // 1270 gives 1.27, shown as "1.3K".
        assertEquals("999", JsonParser.parseViews(999));
        assertEquals("1.0K", JsonParser.parseViews(1000));
        assertEquals("1.3K", JsonParser.parseViews(1270));
        assertEquals("15.3K", JsonParser.parseViews(15300));

        // Extends a feed row with the fields parseNews reads for the details view. put() changes
        // item in place, so the second reply reuses all of these.
        JSONObject item = news(1, 1).getJSONObject(0).put("isFavourite", "N").put("favouritesCount", "0").put("description", "d")
                .put("reportedByFullName", "r").put("publishedByFullName", "p").put("status", "1").put("reportedById", "1")
                .put("reportedByPic", "").put("publishedById", "2").put("publishedByPic", "").put("relatedNews", new JSONArray())
                .put("images", new JSONArray());
        NewsBean n = parsed(new JSONObject().put("news", item.put("views", "1270").put("commentsCount", "3"))).parseNews();
        assertEquals("1.3K", n.getViewsStr());
        assertEquals("3", n.getCommentsCountStr());
        // A JSON null views value and an empty commentsCount both fall back to "0".
        n = parsed(new JSONObject().put("news", item.put("views", JSONObject.NULL).put("commentsCount", ""))).parseNews();
        assertEquals("0", n.getViewsStr());
        assertEquals("0", n.getCommentsCountStr());
    }
}
