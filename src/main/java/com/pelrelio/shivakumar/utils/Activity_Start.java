package com.pelrelio.shivakumar.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelrelio.shivakumar.ImageDetails;
import com.pelrelio.shivakumar.InitialSlider;
import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.NewsDetails;
import com.pelrelio.shivakumar.Registration_Page;
import com.pelrelio.shivakumar.ResultScreen;
import com.pelrelio.shivakumar.YouTubeTest;

/**
 * Starts the app's screens with the extras each one reads in onCreate.
 */
public final class Activity_Start {
    /** "fragmentPos" value that makes LandingScreenTemp show the login fragment. */
    private static final int LOGIN_FRAGMENT_POS = 11002;

    private Activity_Start() {
    }

    /** Opens LandingScreenTemp on a fresh task at the given drawer position. */
    public static void dashboard(Activity activity, int fragmentPos) {
        Intent intent = new Intent(activity, LandingScreenTemp.class);
        intent.putExtra("fragmentPos", fragmentPos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Opens the login fragment on a fresh task; the back stack is cleared. */
    public static void login(Activity activity, int code) {
        dashboard(activity, LOGIN_FRAGMENT_POS);
    }

    /** Opens the login fragment on top of the current screens. */
    public static void loginNoClear(Activity activity, int activityCode) {
        Intent intent = new Intent(activity, LandingScreenTemp.class);
        intent.putExtra("fragmentPos", LOGIN_FRAGMENT_POS);
        activity.startActivity(intent);
    }

    public static void newsDetails(Activity activity, String newsId, int newsDetailsId, boolean fromNotification) {
        Intent intent = new Intent(activity, NewsDetails.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("newsDetailsId", newsDetailsId);
        intent.putExtra("fromNotification", fromNotification);
        activity.startActivity(intent);
    }

    /** imagePath is relative to URLS.IMAGE_BASE_URL. */
    public static void imageDetails(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageDetails.class);
        intent.putExtra("imagePath", imagePath);
        activity.startActivity(intent);
    }

    public static void playYoutubeVideo(Activity activity, String videoId) {
        Intent intent = new Intent(activity, YouTubeTest.class);
        intent.putExtra("videoId", videoId);
        activity.startActivity(intent);
    }

    public static void initialSliderActivity(Activity activity) {
        activity.startActivity(new Intent(activity, InitialSlider.class));
    }

    public static void resultScreen(Activity activity, String resultMessage, int fragmentPos) {
        Intent intent = new Intent(activity, ResultScreen.class);
        intent.putExtra("resultMessage", resultMessage);
        intent.putExtra("fragmentPos", fragmentPos);
        activity.startActivity(intent);
    }

    public static void registration(Activity activity, int activityCode) {
        Intent intent = new Intent(activity, Registration_Page.class);
        intent.putExtra("activityCode", activityCode);
        activity.startActivity(intent);
    }
}
