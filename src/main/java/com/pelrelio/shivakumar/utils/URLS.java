package com.pelrelio.shivakumar.utils;

/**
 * These fields are static but not final, so they can be reassigned at runtime.
 */
public class URLS {
    /**
     * Must stay above the derived URLs, because static fields initialise in textual order. Read
     * before assignment it would be null, giving "nullcheckLogin.php". The derived values are
     * built once, so reassigning this later leaves them unchanged. The system property
     * "backend.url" (scheme, host and port) points both bases at another server, such as the
     * stand-in in stubs/backend.
     */
    public static String MAIN_BASE_URL = System.getProperty("backend.url", "https://www.app-backend.example") + "/mobileapiver3/client/";

    public static String IMAGE_BASE_URL = System.getProperty("backend.url", "https://app-backend.example") + "/admin/";
    public static String IMAGE_NEWS_MED_SIZE_PREFIX = "news_images_medium/m-";
    public static String IMAGE_NEWS_SMALL_SIZE_PREFIX = "news_images_small/s-";

    public static String GCM_REGISTRATION_URL = URLS.MAIN_BASE_URL + "saveGuestGcmId.php";
    public static String LOGIN_URL = URLS.MAIN_BASE_URL + "checkLogin.php";
    public static String SOCIAL_MEDIA_LOGIN_URL = URLS.MAIN_BASE_URL + "socialMediaLogin.php";
    public static String REGISTER_USER_URL = URLS.MAIN_BASE_URL + "registerUser.php";
    public static String FORGOT_PWD_URL = URLS.MAIN_BASE_URL + "forgotPassword.php";
    public static String UPLOAD_PROFILE_PIC_URL = URLS.MAIN_BASE_URL + "uploadProfilePic.php";
    public static String CHANGE_PWD_URL = URLS.MAIN_BASE_URL + "changePassword.php";
    public static String GET_NOTIFICATIONS_URL = URLS.MAIN_BASE_URL + "getNotifications.php";
    public static String GET_DASHBOARD_URL = URLS.MAIN_BASE_URL + "getDashboard.php";
    public static String CIVIC_NEWS_GET_COMMUNITY_NEWS_URL = URLS.MAIN_BASE_URL + "getCommunityNews.php";
    public static String CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL = URLS.MAIN_BASE_URL + "communityNewsDetails.php";
    public static String GET_NEWS_REVIEWS_URL = URLS.MAIN_BASE_URL + "getNewsReviews.php";
    public static String REPORT_NEWS_URL = URLS.MAIN_BASE_URL + "reportNews.php";

    public static String GET_LEADER_DETAILS_URL = URLS.MAIN_BASE_URL + "getLeaderDetails.php";
    public static String LEADERS_SUBMIT_VOTE_URL = URLS.MAIN_BASE_URL + "addvote.php";

    public static String DISCUSSION_LIKE_STATUS_URL = URLS.MAIN_BASE_URL + "likeDiscussion.php";
    public static String DISCUSSION_UNLIKE_STATUS_URL = URLS.MAIN_BASE_URL + "unlikeDiscussion.php";

    public static String GET_DISCUSSION_LIST_URL = URLS.MAIN_BASE_URL + "getDiscussionList.php";
    public static String GET_DISCUSSION_DETAILS_URL = URLS.MAIN_BASE_URL + "getDiscussionDetails.php";
    public static String SUBMIT_DISCUSSION_URL = URLS.MAIN_BASE_URL + "submitDiscussion.php";
    public static String SUBMIT_REPLY_URL = URLS.MAIN_BASE_URL + "submitReply.php";

    public static String GET_VIDEOS_LIST_URL = URLS.MAIN_BASE_URL + "getVideoList.php";

}
