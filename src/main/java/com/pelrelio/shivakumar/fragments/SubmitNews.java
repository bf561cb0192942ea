/*
 * Shows the fixed submit-news layout and sets up the host screen's toolbar and drawer each time it
 * resumes. When the user comes back from the notification screen or a second-level screen, it
 * clears the two static flags those screens left set and restores the menu icon and the drawer.
 * The host activity must be LandingScreenTemp, or the cast in onResume throws.
 */
package com.pelrelio.shivakumar.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SubmitNews extends Fragment {
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.format_fragment, container, false);
        // Report the screen view to analytics
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " SubmitNews");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - SubmitNews");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreenTemp landing = (LandingScreenTemp) getActivity();
        // Only the first and last toolbar icons are shown on this screen.
        landing.toolbarIconsVisibility(true, false, false, true);
        // Marks the submit-news entry as the current drawer item.
        landing.setDRAWER_POSITION(R.id.nav_submitNews);
        landing.changeToolBarTitle("Submit News");
        // Both flags are reset together, so the menu icon and drawer are restored once per return,
        // whichever of the two screens set them.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            landing.changeBurgerMenu(1.0F, 0);
            landing.unlockDrawer();
        }
    }
}
