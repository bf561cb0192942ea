/*
 * Shows a splash screen for two seconds and then routes the user by flags read from shared
 * preferences. First run goes to the intro slider; a stored login, or a dashboard shown before,
 * goes to the dashboard; anything else goes to the login screen. A CountDownTimer drives the
 * delay, and its onFinish is the only caller of startLandingScreenActivity. The back key closes
 * the screen, and onDestroy cancels the timer so routing does not run after the screen is gone.
 */
package com.pelrelio.shivakumar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before routing; the timer ticks every 100 ms, but onTick does nothing.
     */
    protected int splashTime = 2000;
    boolean loggedInFlag, isFirstTime, isDashboardShown;
    Intent myIntent;

    ProgressBar splashProgressBar;
    SharedPreferences sharedpreferences;

    private MyCount splashtimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);

        splashProgressBar = (ProgressBar) findViewById(R.id.splashprogress);

        sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // firstTime defaults to true, so a fresh install with no stored value goes to the slider.
        isFirstTime = sharedpreferences.getBoolean("firstTime", true);
        isDashboardShown = sharedpreferences.getBoolean("isDashboardShown", false);

        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST +" Splash");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        splashtimer = new MyCount(splashTime, 100);
        splashtimer.start();

    }

    public void setUpActionBar() {

    }

    public void setUpMaterialMenu() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnStatus = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            returnStatus = true;

        } else {
            returnStatus = super.onKeyDown(keyCode, event);

        }
        return returnStatus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashtimer.cancel();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-reads only loggedIn on each resume, so a login stored elsewhere before the timer
        // fires changes the route; the first-run and dashboard flags keep their onCreate values.
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
    }

    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            startLandingScreenActivity();

        }

        @Override
        public void onTick(long l) {

        }
    }

    /**
     * The checks run in order, so first run wins over a stored login: with firstTime and loggedIn
     * both true, the slider still opens. Both dashboard paths open it at position 1.
     */
    public void startLandingScreenActivity() {

        if(isFirstTime) {

            Activity_Start.initialSliderActivity(Splash.this);
        }

        else if (loggedInFlag) {

            Activity_Start.dashboard(Splash.this , 1);
        }

        else {
            if (isDashboardShown) {
                Activity_Start.dashboard(Splash.this, 1);
            }

            else
                Activity_Start.login(Splash.this, 1);
        }
    }


}
