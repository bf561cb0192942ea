package com.pelrelio.shivakumar.utils;

/**
 * App-wide settings, message texts and id values. Everything is a plain static; only showDialog
 * and TEMP_PHOTO_FILE_NAME are changed at run time.
 */
public final class Constants {

    private Constants() {
    }

    /** Guards every Log call; keep false in release builds. */
    public static final boolean SHOW_LOG = false;
    public static final String TAG = "DKShivakumar";

    // Google Analytics tracking id and the prefix added to every screen name.
    public static final String ANALYTICS_ID = "UA-00000000-1";
    public static final String ANALYTICS_TEST = "";

    /** A page shorter than this is the last one. */
    public static final int PAGECOUNT = 25;
    /** Minimum time in milliseconds between two accepted clicks on the same control. */
    public static final long clickWaitingTime = 1000;

    // "newsDetailsId" values: NewsDetails opens the news itself or its comments.
    public static final int NEWS_DETAILS_NEWS = 1;
    public static final int NEWS_DETAILS_COMMENT = 2;

    /** "fragmentPos" value that makes LandingScreenTemp show a promotional notification. */
    public static final int GO_TO_PROMO_NOTIFICATION = 11001;
    /** Activity code for a login started without clearing the back stack. */
    public static final int AC_NO_CLEAR = 12001;

    /** Set while a promotional notification dialog is pending on the dashboard. */
    public static boolean showDialog = false;
    /** Reassigned each time a new profile photo is taken; read again by every user. */
    public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    // Messages shown to the user.
    public static final String NO_NETWORK_CONNECTION = "No network connection. Please check your internet connection and try again.";
    public static final String SERVER_CONNECTION_ERROR = "Could not connect to the server. Please try again later.";
    public static final String TIME_OUT_ERROR = "The server took too long to respond. Please try again.";
    public static final String NO_DISCUSSION_MSG = "No discussions yet. Be the first to start one!";
    public static final String EXIT_ALERT = "Do you want to exit the app?";
    public static final String PD_LOADING = "Loading...";
    public static final String ACTIONBAR_TITLE_NEWS_DETAILS = "News Details";

    public static final String TERMS_AND_CONDITIONS_URL = "https://news.example/terms";
    public static final String YOU_TUBE_API_KEY = "YOUTUBE_API_KEY";
    public static final String FEEDBACK_EMAIL = "feedback@news.example";

    // Facebook Audience Network placement ids.
    public static final String NEWS_LIST_FB_ADS_ID = "000000000000000_000000000000001";
    public static final String NEWS_DETAILS_FB_ADS_ID = "000000000000000_000000000000002";
    public static final String NEWS_DETAILS_BANNER_FB_ADS_ID = "000000000000000_000000000000003";
    public static final String RESULT_SCREEN_INTERSTITIAL_FB_ADS_ID = "000000000000000_000000000000004";

    /** Outcome of a background server call. */
    public enum ServerResult {
        SUCCESS, NO_NETWORK_CONNECTION, SERVER_CONNECTION_ERROR, PHP_ERROR, TIME_OUT_ERROR, UNAUTHORISED_USER
    }
}
