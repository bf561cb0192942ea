/*
 * Turns one JSON response string into the app's bean objects for news, notifications, leaders,
 * reviews, discussions and videos. The constructor only stores the text, and parserResponseHeader
 * must run first: it parses the text into the shared jObject and reads the response code and
 * message. Each parse method then reads its own section from that object and throws JSONException
 * when a required key is missing or has the wrong type. The paged list parsers add empty beans on
 * page 1 as header or placeholder rows. parseNews also fills the image path list returned by
 * getArrNewsDetailsImg.
 */
package com.pelrelio.shivakumar.utils;

import android.util.Log;

import com.pelrelio.shivakumar.bean.DiscussionBean;
import com.pelrelio.shivakumar.bean.DiscussionDetailsBean;
import com.pelrelio.shivakumar.bean.LeaderBean;
import com.pelrelio.shivakumar.bean.LeaderDetails;
import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.bean.NewsList;
import com.pelrelio.shivakumar.bean.NotificationsBean;
import com.pelrelio.shivakumar.bean.VideoItem;
import com.pelrelio.shivakumar.fragments.newsDetails.ImageBean;
import com.pelrelio.shivakumar.fragments.newsDetails.RelatedNews;
import com.pelrelio.shivakumar.fragments.newsDetails.ReviewsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    /**
     * Stays null until parserResponseHeader runs. Every parse method dereferences it, so calling
     * one of them first throws NullPointerException instead of JSONException.
     */
    public JSONObject jObject;
    /**
     * Raw response text kept from the constructor. It is not read until parserResponseHeader
     * parses it.
     */
    String jsonResponse = "";
    /**
     * Holds the value 0 until parserResponseHeader copies the response's code into it.
     */
    int errorcode;
    /**
     * Empty until parserResponseHeader copies the response's message into it.
     */
    String errormsg = "";
    // image paths collected by parseNews
    ArrayList<String> arrNewsDetailsImg = new ArrayList<String>();

    /**
     * Constructor
     *
     * @param jsonResponse jsonResponse
     */
    public JsonParser(String jsonResponse) {
        // Nothing is parsed here, so malformed text only shows up later, as a JSONException from
        // parserResponseHeader.
        this.jsonResponse = jsonResponse;
    }

    /**
     * Returns the field itself, so a caller's reference sees the list cleared and refilled by each
     * later parseNews call.
     */
    public ArrayList<String> getArrNewsDetailsImg() {
        return arrNewsDetailsImg;
    }

    public int getErrorCode() {
        return errorcode;
    }

    public String getErrorMessage() {
        return errormsg;
    }

    /**
     * Formats a count for display. Values below 1000, including negatives, are returned unchanged
     * as text. Larger values are divided by 1000 and shown with one decimal and a K suffix, for
     * example 1540 becomes "1.5K" and 999950 becomes "1000.0K". String.format uses the default
     * locale, so the decimal separator can be a comma on some devices.
     */
    public static String parseViews(int views) {
        String views_str;
        if (views < 1000)
            views_str = views + "";
        else {
            // Dividing by 1000.0 keeps the fraction. Integer division would turn 1540 into 1 and
            // lose the ".5".
            float thousands = (float) (views / 1000.0);
            views_str = String.format("%.1f", thousands) + "K";
        }
        return views_str;
    }

    /**
     * Parsing Common response fields
     *
     * @throws JSONException json
     */
    public void parserResponseHeader() throws JSONException {
        // Parses the whole response once; every parse method reads from this object. getInt also
        // accepts a numeric string such as "200". jObject is assigned before the header fields are
        // read, so it is set even if one of those reads throws.
        jObject = new JSONObject(jsonResponse);
        // Fetching Error Code
        errorcode = jObject.getInt("responseCode");
        // Fetching Error Message
        errormsg = jObject.getString("responseMessage");
    }

    /**
     * Parse Dashboard News and Breaking News
     *
     * @return NewsList
     * @throws JSONException jsonexc
     */
    public NewsList parseDashboardNews() throws JSONException {
        // Reads two required arrays, "news" and "breakingNews". Either one missing throws, so the
        // server must send both, even if one is empty.
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<>();
        // News json array
        JSONArray jarr = jObject.getJSONArray("news");
        for (int i = 0; i < jarr.length(); i++) {
            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            temp.setUploadedBy(jpbj.getString("uploadedBy"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setCategoryName(jpbj.getString("categoryName"));
            temp.setCommunityId(jpbj.getString("communityId"));
            // Views are kept as the raw string here. parseViews formatting is applied only in
            // parseNews and the discussion parsers.
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }
        // Breaking news json array
        ArrayList<NewsBean> arrBreakingNews = new ArrayList<>();
        JSONArray jArrBreakingNews = jObject.getJSONArray("breakingNews");
        // Logs at error level, but only when Constants.SHOW_LOG is set.
        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "jArrBreakingNews: " + jArrBreakingNews.toString());
        for (int i = 0; i < jArrBreakingNews.length(); i++) {
            JSONObject jObjNews = jArrBreakingNews.getJSONObject(i);
            // Breaking news beans carry only id and heading. Their other fields keep the NewsBean
            // defaults.
            NewsBean newsObj = new NewsBean();
            newsObj.setNewsId(jObjNews.getString("newsId"));
            newsObj.setHeading(jObjNews.getString("heading"));
            arrBreakingNews.add(newsObj);
        }
        newsListObj.setArrBreakingNews(arrBreakingNews);
        newsListObj.setArrNewsList(appbean);
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "parseDashboardNews NewsList size(): " + newsListObj.getArrNewsList().size());
        return newsListObj;
    }

    /**
     * Parse Notifications
     *
     * @return ArrayList<NotificationsBean>
     * @throws JSONException jsonexc
     */
    public ArrayList<NotificationsBean> parseNotifications() throws JSONException {
        ArrayList<NotificationsBean> arrItems = new ArrayList<>();
        JSONArray jArrItems = jObject.getJSONArray("notifications");
        for (int i = 0; i < jArrItems.length(); i++) {
            JSONObject jObj = jArrItems.getJSONObject(i);
            NotificationsBean temp = new NotificationsBean();
            temp.setNotificationId(jObj.getString("notificationId"));
            temp.setNotification(jObj.getString("notification"));
            temp.setImagePath(jObj.getString("imagePath"));
            // getInt requires a number or numeric text. Anything else throws and aborts the whole
            // list.
            temp.setType(jObj.getInt("type"));
            temp.setDescription(jObj.getString("description"));
            // Android's org.json returns a JSON null from getString as the text "null". That text
            // in any case, and the empty string, are both stored as "" so readers of targetId only
            // need to test for empty.
            if ((jObj.getString("targetId") != null)
                    && !(jObj.getString("targetId").equalsIgnoreCase("null")) && !(jObj.getString("targetId").equals(""))) {
                temp.setTargetId(jObj.getString("targetId"));
            } else {
                temp.setTargetId("");
            }
            temp.setCreateDate(jObj.getString("createDate"));
            arrItems.add(temp);
        }
        return arrItems;
    }

    /**
     * Parse News for NewsDetails
     *
     * @return newsbean
     * @throws JSONException jsonexc
     */
    public NewsBean parseNews() throws JSONException {
        // Cleared first so images from an earlier parseNews call on the same parser do not pile up
        // with this response's images.
        arrNewsDetailsImg.clear();
        // News json object
        JSONObject jObjNews = jObject.getJSONObject("news");
        NewsBean temp = new NewsBean();
        temp.setNewsId(jObjNews.getString("newsId"));
        temp.setHeading(jObjNews.getString("heading"));
        temp.setHeading2(jObjNews.getString("heading2"));
        temp.setPath(jObjNews.getString("imagePath"));
        temp.setIsFavourite(jObjNews.getString("isFavourite"));
        temp.setFavoritesCount(jObjNews.getString("favouritesCount"));
        temp.setShortDecription(jObjNews.getString("shortDescription"));
        temp.setDescription(jObjNews.getString("description"));
        // The uploader is the reporter's full name here, while the list parsers read "uploadedBy"
        // or first and last name.
        temp.setUploadedBy(jObjNews.getString("reportedByFullName"));
        temp.setPublishedBy(jObjNews.getString("publishedByFullName"));
        temp.setUploadDate(jObjNews.getString("uploadDate"));
        temp.setCategoryName(jObjNews.getString("categoryName"));
        // Only the exact lowercase text "null" or "" selects the zero branch. Otherwise the raw
        // text is stored and also formatted, for example "2400" gives views "2400" and viewsStr
        // "2.4K". Non-numeric text makes getInt throw.
        if ((jObjNews.getString("views") != null) && !(jObjNews.getString("views").equals("null")) && !(jObjNews.getString("views").equals(""))) {
            temp.setViews(jObjNews.getString("views"));
            temp.setViewsStr(parseViews(jObjNews.getInt("views")));
        } else {
            temp.setViews("0");
            temp.setViewsStr("0");
        }
        // Same rule as views. A missing or null comment count is stored as "0" for both the raw
        // and the formatted field.
        if ((jObjNews.getString("commentsCount") != null) && !(jObjNews.getString("commentsCount")
                .equals("null")) && !(jObjNews.getString("commentsCount").equals(""))) {
            temp.setCommentsCount(jObjNews.getString("commentsCount"));
            temp.setCommentsCountStr(parseViews(jObjNews.getInt("commentsCount")));
        } else {
            temp.setCommentsCount("0");
            temp.setCommentsCountStr("0");
        }
        temp.setStatus(jObjNews.getString("status"));
        temp.setReportedById(jObjNews.getString("reportedById"));
        temp.setReportedByPic(jObjNews.getString("reportedByPic"));
        temp.setPublishedById(jObjNews.getString("publishedById"));
        temp.setPublishedByPic(jObjNews.getString("publishedByPic"));

        // related news array
        ArrayList<RelatedNews> arrRelatedNews = new ArrayList<>();
        // relatedNews is nested inside the news object and is required. Send an empty array when
        // there are none.
        JSONArray jArrRelatedNews = jObjNews.getJSONArray("relatedNews");
        for (int i = 0; i < jArrRelatedNews.length(); i++) {
            JSONObject jObjRelatedObj = jArrRelatedNews.getJSONObject(i);
            RelatedNews relatedNewsObj = new RelatedNews();
            relatedNewsObj.setNewsId(jObjRelatedObj.getString("newsId"));
            relatedNewsObj.setHeading(jObjRelatedObj.getString("heading"));
            relatedNewsObj.setHeading2(jObjRelatedObj.getString("heading2"));
            relatedNewsObj.setShortDescription(jObjRelatedObj.getString("shortDescription"));
            relatedNewsObj.setUploadedBy(jObjRelatedObj.getString("uploadedBy"));
            relatedNewsObj.setUploadDate(jObjRelatedObj.getString("uploadDate"));
            relatedNewsObj.setImagePath(jObjRelatedObj.getString("imagePath"));
            relatedNewsObj.setViews(jObjRelatedObj.getString("views"));
            relatedNewsObj.setCategoryName(jObjRelatedObj.getString("categoryName"));
            arrRelatedNews.add(relatedNewsObj);
        }
        // images array
        ArrayList<ImageBean> arrImages = new ArrayList<>();
        // Each image is kept twice: as an ImageBean on the returned news bean, and as a path
        // string in arrNewsDetailsImg, in the same order.
        JSONArray jArrImages = jObjNews.getJSONArray("images");
        for (int i = 0; i < jArrImages.length(); i++) {
            JSONObject jObjImg = jArrImages.getJSONObject(i);
            ImageBean imgObj = new ImageBean();
            imgObj.setNewsImageId(jObjImg.getString("newsImageId"));
            imgObj.setImagePath(jObjImg.getString("imagePath"));
            imgObj.setUploadDate(jObjImg.getString("uploadDate"));
            arrImages.add(imgObj);
            // arrImages Strings
            arrNewsDetailsImg.add(jObjImg.getString("imagePath"));
        }
        temp.setArrImages(arrImages);
        temp.setArrRelatedNews(arrRelatedNews);
        return temp;
    }

    /**
     * Parse Vertical ListView Data for NewsFeed
     *
     * @param pageNo pageNo
     * @return NewsList
     * @throws JSONException jsonexc
     */
    public NewsList parseVerticalNewsFeed(int pageNo) throws JSONException {
        // On page 1, an empty bean is added before the items at source indices 3, 8, 13 and 18.
        // With 20 items the list has 24 beans, and the placeholders sit at positions 3, 9, 15 and
        // 21. A placeholder is added only if an item exists at its index, so fewer than 4 items
        // gives none.
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<>();
        // News json array
        JSONArray jarr = jObject.getJSONArray("news");
        for (int i = 0; i < jarr.length(); i++) {
            // empty placeholder items for ads on the first page
            if ((1 == pageNo) && (i == 3 || i == 8 || i == 13 || i == 18))
                appbean.add(new NewsBean());
            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setHeading2(jpbj.getString("heading2"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            // Joins the first and last name with one space. A missing name key throws rather than
            // leaving a blank.
            temp.setUploadedBy(jpbj.getString("firstName") + " " + jpbj.getString("lastName"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setCategoryName(jpbj.getString("categoryName"));
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }
        newsListObj.setArrNewsList(appbean);
        return newsListObj;
    }

    /**
     * Parse Leaders response to show in Leaders list
     *
     * @return ArrayList<LeaderBean>
     * @throws JSONException jsonexc
     */
    public ArrayList<LeaderBean> parseLeaders() throws JSONException {
        ArrayList<LeaderBean> arrParty = new ArrayList<>();
        // leader array
        JSONArray jArr = jObject.getJSONArray("leaderList");
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.getJSONObject(i);
            LeaderBean tempbean = new LeaderBean();
            tempbean.setLeaderId(jObj.getString("leaderId"));
            tempbean.setPartyLogo(jObj.getString("logo"));
            tempbean.setPartyName(jObj.getString("partyName"));
            tempbean.setPartyFullName(jObj.getString("partyFullName"));
            tempbean.setLeaderFullName(jObj.getString("leaderFullName"));
            tempbean.setLeaderImage(jObj.getString("leaderImage"));
            tempbean.setFacebookId(jObj.getString("facebookId"));
            tempbean.setWebsite(jObj.getString("website"));
            arrParty.add(tempbean);
        }
        return arrParty;
    }

    /**
     * Parse Leader Details
     *
     * @return LeaderDetails
     * @throws JSONException jsonexc
     */
    public LeaderDetails parseLeaderDetails() throws JSONException {
        // Reads the single "leaderDetails" object. Dates, views, vote flags and vote percentages
        // all stay strings exactly as sent.
        LeaderDetails leaderDetailsObj = new LeaderDetails();
        JSONObject jObj = jObject.getJSONObject("leaderDetails");
        leaderDetailsObj.setLeaderId(jObj.getString("leaderId"));
        leaderDetailsObj.setLeaderFullName(jObj.getString("leaderFullName"));
        leaderDetailsObj.setPartyId(jObj.getString("partyId"));
        leaderDetailsObj.setPartyName(jObj.getString("partyName"));
        leaderDetailsObj.setPartyFullname(jObj.getString("partyFullName"));
        leaderDetailsObj.setLeaderImage(jObj.getString("leaderImage"));
        leaderDetailsObj.setDateOfBirth(jObj.getString("dateOfBirth"));
        leaderDetailsObj.setCurrentPosition(jObj.getString("currentPosition"));
        leaderDetailsObj.setQualification(jObj.getString("qualification"));
        leaderDetailsObj.setDescription(jObj.getString("description"));
        leaderDetailsObj.setWebsite(jObj.getString("website"));
        leaderDetailsObj.setWiki(jObj.getString("wiki"));
        leaderDetailsObj.setFacebookLink(jObj.getString("facebookLink"));
        leaderDetailsObj.setFacebookId(jObj.getString("facebookId"));
        leaderDetailsObj.setYoutubeId(jObj.getString("youtubeId"));
        leaderDetailsObj.setViews(jObj.getString("views"));
        leaderDetailsObj.setIsUpVote(jObj.getString("isUpVote"));
        leaderDetailsObj.setUserVoted(jObj.getString("userVoted"));
        leaderDetailsObj.setLeaderUpVotesPer(jObj.getString("leaderUpVotesPercentage"));
        leaderDetailsObj.setLeaderDownVotesPer(jObj.getString("leaderDownVotesPercentage"));
        return leaderDetailsObj;
    }

    /**
     * Parse News Reviews
     *
     * @return ArrayList<ReviewsBean>
     * @throws JSONException jsonexc
     */
    public ArrayList<ReviewsBean> parseReviews() throws JSONException {
        ArrayList<ReviewsBean> appbean = new ArrayList<>();
        // Reviews json array
        JSONArray jarr = jObject.getJSONArray("reviews");
        for (int i = 0; i < jarr.length(); i++) {
            ReviewsBean temp = new ReviewsBean();
            JSONObject jObj = jarr.getJSONObject(i);
            temp.setReview(jObj.getString("review"));
            // The review id comes from "newsRatingId" and the author's id from "userId". Rating is
            // the only field read as an int, so it must be numeric.
            temp.setReviewId(jObj.getString("newsRatingId"));
            temp.setReviewDate(jObj.getString("reviewDate"));
            temp.setTargetUserId(jObj.getString("userId"));
            temp.setUserName(jObj.getString("userName"));
            temp.setFirstName(jObj.getString("firstName"));
            temp.setProfilePic(jObj.getString("profilePic"));
            temp.setRating(jObj.getInt("rating"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Parse NewsFeed with cover images header and community news
     *
     * @param pageNo pageNo
     * @return NewsList
     * @throws JSONException jsonexc
     */
    public NewsList parseNewsFeed(int pageNo) throws JSONException {
        // A header bean carrying the cover images is built on every page but added only on page 1,
        // at position 0. Later pages therefore hold only community news, while "coverpics" must
        // still be present or the parse throws.
        NewsList newsListObj = new NewsList();
        ArrayList<NewsBean> appbean = new ArrayList<>();
        // GridView Cover Images

        NewsBean tempHeader = new NewsBean();
        JSONArray jArrCoverPics = jObject.getJSONArray("coverpics");
        ArrayList<String> arrCoverImages = new ArrayList<>();
        for (int i = 0; i < jArrCoverPics.length(); i++) {
            // get(i).toString() passes string entries through unchanged. A non-string entry would
            // arrive as its JSON text.
            arrCoverImages.add(jArrCoverPics.get(i).toString());
        }
        tempHeader.setArrCoverImages(arrCoverImages);
        if (1 == pageNo) appbean.add(tempHeader);

        // News json array
        JSONArray jarr = jObject.getJSONArray("communityNews");
        for (int i = 0; i < jarr.length(); i++) {
            // empty placeholder items for the promo and ad rows (5 and 6) on the first page
            if ((1 == pageNo) && (i == 4)) {
                appbean.add(new NewsBean());
                appbean.add(new NewsBean());
            }

            NewsBean temp = new NewsBean();
            JSONObject jpbj = jarr.getJSONObject(i);
            temp.setNewsId(jpbj.getString("newsId"));
            temp.setHeading(jpbj.getString("heading"));
            temp.setHeading2(jpbj.getString("heading2"));
            temp.setPath(jpbj.getString("imagePath"));
            temp.setShortDecription(jpbj.getString("shortDescription"));
            temp.setUploadedBy(jpbj.getString("uploadedBy"));
            temp.setUploadDate(jpbj.getString("uploadDate"));
            temp.setViews(jpbj.getString("views"));
            appbean.add(temp);
        }
        newsListObj.setArrNewsList(appbean);
        return newsListObj;
    }

    /**
     * Parse Discussion ListItems
     *
     * @param pageNo pageNo
     * @return ArrayList<DiscussionBean>
     * @throws JSONException jsonexc
     */
    public ArrayList<DiscussionBean> parseDiscussionList(int pageNo) throws JSONException {
        // On page 1 a header bean goes at position 0 and an empty bean goes before items 5, 10, 15
        // and 20. That puts placeholders at positions 6, 12, 18 and 24. Later pages contain only
        // real discussions, with no header or placeholders.
        ArrayList<DiscussionBean> appbean = new ArrayList<>();
        // Discussions json array
        JSONArray jarr = jObject.getJSONArray("Discussions");
        // temp Header to add in 0 position to show Upper Text
        DiscussionBean tempHeader = new DiscussionBean();
        if (1 == pageNo) appbean.add(tempHeader);
        for (int i = 0; i < jarr.length(); i++) {
            // empty placeholder items for ads on the first page
            if ((1 == pageNo) && (i == 5 || i == 10 || i == 15 || i == 20)) {
                DiscussionBean tempAds = new DiscussionBean();
                appbean.add(tempAds);
            }
            DiscussionBean temp = new DiscussionBean();
            JSONObject jObj = jarr.getJSONObject(i);
            temp.setDiscussionId(jObj.getString("discussionId"));
            temp.setTitle(jObj.getString("title"));
            temp.setDiscussion(jObj.getString("discussion"));
            // The image path comes from the snake_case key "image_url", unlike the camelCase keys
            // around it.
            temp.setImagePath(jObj.getString("image_url"));
            temp.setCreatedDate(jObj.getString("createdDate"));
            temp.setHdkuserId(jObj.getString("hdkuserId"));
            temp.setApp(jObj.getString("app"));
            temp.setStatus(jObj.getString("status"));
            temp.setFirstName(jObj.getString("firstName"));
            temp.setProfilePic(jObj.getString("profilePic"));
            // isLike is stored as a raw string. Its values are not checked here.
            temp.setLikeStatus(jObj.getString("isLike"));
            // Reply and like counts follow the same pattern. "null" in any case, or "", becomes 0
            // and "0". Otherwise the count is stored as an int and formatted, so 1500 gives 1500
            // and "1.5K".
            if ((jObj.getString("discussionReplyCount") != null) && !(jObj.getString("discussionReplyCount")
                    .equalsIgnoreCase("null")) && !(jObj.getString("discussionReplyCount").equals(""))) {
                temp.setReplyCount(jObj.getInt("discussionReplyCount"));
                temp.setReplyCountStr(parseViews(jObj.getInt("discussionReplyCount")));
            } else {
                temp.setReplyCount(0);
                temp.setReplyCountStr("0");
            }
            if ((jObj.getString("likesCount") != null) && !(jObj.getString("likesCount")
                    .equalsIgnoreCase("null")) && !(jObj.getString("likesCount").equals(""))) {
                temp.setLikesCount(jObj.getInt("likesCount"));
                temp.setLikesCountStr(parseViews(jObj.getInt("likesCount")));
            } else {
                temp.setLikesCount(0);
                temp.setLikesCountStr("0");
            }
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Parse DiscussionDetails
     *
     * @param pageNo pageNo
     * @return ArrayList<DiscussionDetailsBean>
     * @throws JSONException jsonexc
     */
    public ArrayList<DiscussionDetailsBean> parseDiscussionDetails(int pageNo) throws JSONException {
        // On page 1 the first element is the discussion itself, read from "discussion". Later
        // pages do not read that key, so it may be absent there. "discussionReplies" is read on
        // every page.
        ArrayList<DiscussionDetailsBean> appbean = new ArrayList<>();
        // Header for pageNo 1 Only
        if (pageNo == 1) {
            // Discussion Header json object
            JSONObject jObjDiscussionHeader = jObject.getJSONObject("discussion");
            DiscussionDetailsBean headerObj = new DiscussionDetailsBean();
            headerObj.setDiscussionId(jObjDiscussionHeader.getString("discussionId"));
            headerObj.setTitle(jObjDiscussionHeader.getString("title"));
            headerObj.setDiscussion(jObjDiscussionHeader.getString("discussion"));
            headerObj.setImagePath(jObjDiscussionHeader.getString("image_url"));
            headerObj.setFirstName(jObjDiscussionHeader.getString("firstName"));
            headerObj.setProfilePic(jObjDiscussionHeader.getString("profilePic"));
            headerObj.setCreatedDate(jObjDiscussionHeader.getString("createdDate"));
            headerObj.setLikeStatus(jObjDiscussionHeader.getString("isLike"));
            // Same null, empty and number handling for the header's reply count as in
            // parseDiscussionList. The like count below works the same way.
            if ((jObjDiscussionHeader.getString("discussionReplyCount") != null) && !(jObjDiscussionHeader.getString
                    ("discussionReplyCount").equalsIgnoreCase("null")) && !(jObjDiscussionHeader.getString(
                    "discussionReplyCount").equals(""))) {
                headerObj.setReplyCount(jObjDiscussionHeader.getInt("discussionReplyCount"));
                headerObj.setReplyCountStr(parseViews(jObjDiscussionHeader.getInt("discussionReplyCount")));
            } else {
                headerObj.setReplyCount(0);
                headerObj.setReplyCountStr("0");
            }
            if ((jObjDiscussionHeader.getString("likesCount") != null) && !(jObjDiscussionHeader.getString
                    ("likesCount").equalsIgnoreCase("null")) && !(jObjDiscussionHeader.getString(
                    "likesCount").equals(""))) {
                headerObj.setLikesCount(jObjDiscussionHeader.getInt("likesCount"));
                headerObj.setLikesCountStr(parseViews(jObjDiscussionHeader.getInt("likesCount")));
            } else {
                headerObj.setLikesCount(0);
                headerObj.setLikesCountStr("0");
            }
            appbean.add(headerObj);
        }

        // Discussion Replies
        JSONArray jArrReplies = jObject.getJSONArray("discussionReplies");
        for (int i = 0; i < jArrReplies.length(); i++) {
            DiscussionDetailsBean temp = new DiscussionDetailsBean();
            JSONObject jpbj = jArrReplies.getJSONObject(i);
            temp.setDiscussionId(jpbj.getString("discussionId"));
            // Reply beans set only the reply fields. Title, counts and other header fields keep
            // the DiscussionDetailsBean defaults.
            temp.setReplyId(jpbj.getString("replyId"));
            temp.setReply(jpbj.getString("reply"));
            temp.setReplyDate(jpbj.getString("replyDate"));
            temp.setApp(jpbj.getString("app"));
            // The reply author's name and picture go into the otherUser fields. The header bean
            // uses firstName and profilePic instead.
            temp.setOtherUserFirstName(jpbj.getString("firstName"));
            temp.setOtherUserProPic(jpbj.getString("profilePic"));
            appbean.add(temp);
        }
        return appbean;
    }

    /**
     * Builds one VideoItem per entry in "videos", taking the title, description and thumbnail as
     * sent and deriving the id from the url.
     */
    public ArrayList<VideoItem> parseVideos() throws JSONException {
        ArrayList<VideoItem> arrItems = new ArrayList<>();
        JSONArray jArrItems = jObject.getJSONArray("videos");
        for (int i = 0; i < jArrItems.length(); i++) {
            JSONObject jObj = jArrItems.getJSONObject(i);
            VideoItem temp = new VideoItem();
            temp.setTitle(jObj.getString("title"));
            temp.setDescription(jObj.getString("description"));
            temp.setThumbnailURL(jObj.getString("videoThumbnail"));
            // video id is the part after "embed/" in the url
            String[] videoArr = jObj.getString("url").split("embed/");
            // A url without "embed/" gives a single part, so the id is "". So does a url ending in
            // "embed/", because split drops the trailing empty part.
            if (videoArr.length > 1) {
                temp.setId(videoArr[1]);
            } else {
                temp.setId("");
            }
            arrItems.add(temp);
        }
        return arrItems;
    }
}
