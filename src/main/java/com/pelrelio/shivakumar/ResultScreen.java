/*
 * Shows a result message passed in as HTML while a full-screen Audience Network interstitial
 * loads, and displays that ad only if it finishes loading before the screen is paused. The OK
 * button, the toolbar's up arrow and the back key all lead through backpressed. backpressed opens
 * the dashboard at the position given by the launching intent and closes this screen. Pausing
 * detaches the listener and destroys the ad, so an ad that loads later never appears and none is
 * reloaded on return.
 */
package com.pelrelio.shivakumar;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ResultScreen extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Set in onPause and never cleared, so once the screen has been paused no ad is shown for the
     * rest of its life.
     */
    Boolean onPauseFlag = false;
    private ActionBar actionBar;
    private Toolbar mToolbar;
    TextView  resultInfoTV;
    String resultMessage;
    int fragmentPos;
    Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen);

        // Both extras come from a required bundle; getExtras must not be null, and a missing
        // fragmentPos reads as 0.
        resultMessage = getIntent().getExtras().getString("resultMessage");
        fragmentPos = getIntent().getExtras().getInt("fragmentPos");
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST +" ResultScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if(Constants.SHOW_LOG)
            Log.d(Constants.TAG, "com.pelrelio.shivakumar - ResultScreen");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setUpActionBar();

        resultInfoTV = (TextView) findViewById(R.id.resultInfoTV) ;
        okBtn = (Button) findViewById(R.id.req_submitBtn);

        interstitialAd = new InterstitialAd(this, Constants.RESULT_SCREEN_INTERSTITIAL_FB_ADS_ID);
        // The message may carry simple HTML markup, which is rendered as styled text rather than
        // shown as literal tags.
        resultInfoTV.setText(Html.fromHtml(resultMessage));

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                backpressed();
            }
        });

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                if(Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "Result Screen Interstitial Ads Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Skips showing the ad if the screen was paused while it loaded.
                if(!onPauseFlag)
                    interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            // not part of the Audience Network 4.14.1 listener, so not an override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        // Loading starts only after the listener is attached, so its load and error callbacks
        // reach the handlers above.
        interstitialAd.loadAd();
    }

    public void setUpActionBar() {

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the up arrow and any other menu item count as handled
        // here.
        switch (item.getItemId()) {
            case android.R.id.home:
                backpressed();
                break;
        }
        return true;

    }


    @Override
    public void onBackPressed() {
        // The base implementation already finishes the activity; backpressed then still opens the
        // dashboard, so the back key both closes this screen and moves on.
        super.onBackPressed();
        backpressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        onPauseFlag = true;

        if (interstitialAd !=null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd !=null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }
    }

    /**
     * The dashboard opens at fragmentPos from the launching intent, or 0 if none was given.
     */
    public void backpressed() {

        Activity_Start.dashboard(ResultScreen.this, fragmentPos);

        finish();
    }
}
