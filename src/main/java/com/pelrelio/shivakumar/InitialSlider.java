/*
 * Shows a three-page intro pager and, when the user taps Get Started, records that first run is
 * done and moves on to login. The pager's adapter builds each page from three parallel constant
 * arrays indexed by page position. Every page change goes through updateButton, which refreshes
 * the page counter and hides Next on the final page. getStarted writes the preference
 * synchronously before it starts login and finishes this activity.
 */
package com.pelrelio.shivakumar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * First-run intro slides, opened by Splash while "firstTime" is unset. "Next" moves through the
 * slides; "Get Started" (on every slide) stores firstTime = false in DKShivakumarPrefs and goes on
 * to login.
 */
public class InitialSlider extends AppCompatActivity {

    /**
     * TITLES, TEXTS and COLOURS are parallel arrays: index i of each describes slide i.
     * TITLES.length sets both the adapter's page count and the counter's total, so all three
     * arrays must stay the same length, or instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"Latest News", "Join the Discussion", "Stay Notified"};
    private static final String[] TEXTS = {
            "Read the latest news and updates as they happen.",
            "Share your views on the issues and reply to others.",
            "Get notified about news and announcements that matter to you."};
    /**
     * parseColor runs once when the class loads; a malformed colour string would throw
     * IllegalArgumentException at that point.
     */
    private static final int[] COLOURS = {
            Color.parseColor("#1565C0"), Color.parseColor("#2E7D32"), Color.parseColor("#E65100")};

    ViewPager viewPager;
    Button nextBtn, getStartedBtn;
    TextView pageTV;
    Typeface type, type_bold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_slider);

        // A screen-view hit is sent each time onCreate runs.
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " InitialSlider");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The adapter's pages read type and type_bold, so both must be loaded before setAdapter is
        // called.
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        viewPager = (ViewPager) findViewById(R.id.sliderViewPager);
        nextBtn = (Button) findViewById(R.id.sliderNextBtn);
        nextBtn.setTypeface(type_bold);
        getStartedBtn = (Button) findViewById(R.id.getStartedBtn);
        getStartedBtn.setTypeface(type_bold);
        pageTV = (TextView) findViewById(R.id.sliderPageTV);
        pageTV.setTypeface(type);

        // ViewPager does not call onPageSelected for the page it shows first, which is why
        // updateButton(0) is called by hand below.
        viewPager.setAdapter(new SliderAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
        updateButton(0);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is hidden on the last page, so this only ever advances by one within range,
                // for example from page 0 to page 1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStarted();
            }
        });
    }

    private void updateButton(int position) {
        // Position is zero-based, so the first page reads "1 / 3" and the last reads "3 / 3".
        pageTV.setText((position + 1) + " / " + TITLES.length);
        // The last slide has nothing after it, so only "Get Started" is left.
        nextBtn.setVisibility(position == TITLES.length - 1 ? View.GONE : View.VISIBLE);
    }

    /** Splash reads firstTime from the same file, so the slides show only once. */
    private void getStarted() {
        // commit() writes to disk before it returns, so the flag is already stored when login
        // starts.
        SharedPreferences.Editor editor = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstTime", false);
        editor.commit();
        Activity_Start.login(this, 1);
        // Finishing removes the slider from the back stack, so pressing Back on the login screen
        // does not return here.
        finish();
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it, then added explicitly. The view itself is
            // returned as the page key, which is why isViewFromObject compares by identity and
            // destroyItem removes that same object.
            View slide = LayoutInflater.from(InitialSlider.this).inflate(R.layout.initial_slider_item, container, false);
            slide.setBackgroundColor(COLOURS[position]);
            TextView titleTV = (TextView) slide.findViewById(R.id.slideTitleTV);
            titleTV.setTypeface(type_bold);
            titleTV.setText(TITLES[position]);
            TextView textTV = (TextView) slide.findViewById(R.id.slideTextTV);
            textTV.setTypeface(type);
            textTV.setText(TEXTS[position]);
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
