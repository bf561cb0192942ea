/*
 * Shows a leader's profile as swipeable tabs: onCreateView reads string arguments, sends one
 * Google Analytics screen view and builds the pager with Info and Videos pages always, plus
 * Facebook and Website pages only when their values are usable. onResume sets the host activity's
 * toolbar icons, drawer item and title, and consumes the activity's static back-navigation flags.
 * The fragment must be attached to a LandingScreenTemp and created with an arguments Bundle, since
 * both are cast or dereferenced without checks. MoveNext and MovePrevious step the pager that
 * onCreateView stores.
 */
package com.pelrelio.shivakumar.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.util.ArrayList;
import java.util.List;

public class AboutMeFragment extends Fragment {


    /**
     * These empty defaults are overwritten in onCreateView, where getString yields null for a
     * missing key, which is why setupViewPager tests for null as well as empty text.
     */
    String queryText = "", leaderId = "", website = "", facebookId = "", partyLogo = "";
    TabLayout tabLayout;
    ViewPager viewPager;
    SharedPreferences sharedpreferences;
    Typeface type, type_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.graph_view_pager_fragment, container, false);
        // getArguments() is dereferenced directly, so creating this fragment without setArguments
        // throws a NullPointerException here.
        queryText = getArguments().getString("queryText");
        leaderId = getArguments().getString("leaderId");
        facebookId = getArguments().getString("facebookId");
        website = getArguments().getString("website");
        partyLogo = getArguments().getString("partyLogo");


        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker.setScreenName(Constants.ANALYTICS_TEST + " AboutMeFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - AboutMeFragment");

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        // The adapter is attached before setupWithViewPager so the tab row can be built from the
        // adapter's page titles, one tab per page.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((LandingScreenTemp) getActivity()).toolbarIconsVisibility(true, false, false, true);
        ((LandingScreenTemp) getActivity()).setDRAWER_POSITION(R.id.nav_about);
        ((LandingScreenTemp) getActivity()).changeToolBarTitle("About D K Shivakumar");

        // Both static flags are cleared once handled, so a later resume that did not come back
        // from a deeper screen or a notification leaves the burger icon and drawer alone.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            ((LandingScreenTemp) getActivity()).changeBurgerMenu(1f, 0f);
            ((LandingScreenTemp) getActivity()).unlockDrawer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Page order follows the addFrag calls: Info is 0 and Videos 1, Facebook takes 2 when present,
     * and Website comes last, so with no facebookId the Website page sits at index 2 instead of 3.
     */
    public void setupViewPager(ViewPager viewPager) {
        Bundle bundle = new Bundle();
        bundle.putString("leaderId", leaderId);
        bundle.putString("partyLogo", partyLogo);
        MyInfo myInfoFragment = new MyInfo();
        myInfoFragment.setArguments(bundle);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(myInfoFragment, "Info");

        Bundle videoArgs = new Bundle();
        videoArgs.putString("leaderId", leaderId);
        videoArgs.putString("queryText", queryText);

        VideoListFragment videoFrag = new VideoListFragment();
        videoFrag.setArguments(videoArgs);

        adapter.addFrag(videoFrag, "Videos");

        // The text "null" in any letter case counts as absent, as do null and empty, so a value
        // such as "NULL" adds no page.
        if (facebookId != null && !facebookId.equals("") && !facebookId.equalsIgnoreCase("null")) {
            Bundle facebookArgs = new Bundle();
            facebookArgs.putString("facebookId", facebookId);
            FacebookWebview facebookFrag = new FacebookWebview();
            facebookFrag.setArguments(facebookArgs);
            adapter.addFrag(facebookFrag, "Facebook");
        }
        if (website != null && !website.equals("") && !website.equalsIgnoreCase("null")) {
            Bundle websiteArgs = new Bundle();
            websiteArgs.putString("website", website);
            PartiesWebsite websiteFrag = new PartiesWebsite();
            websiteFrag.setArguments(websiteArgs);
            adapter.addFrag(websiteFrag, "Website");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * No bounds check is made here; ViewPager clamps the index to its page range, so on the last
     * or first page these calls leave the current page unchanged.
     */
    public void MoveNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void MovePrevious() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * The fragment and title lists grow together in addFrag, so index i of one always matches
     * index i of the other for getItem and getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
