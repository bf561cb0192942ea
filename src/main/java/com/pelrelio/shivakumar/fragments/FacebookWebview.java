package com.pelrelio.shivakumar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * "Facebook" tab of AboutMeFragment's ViewPager: the Facebook page named by the "facebookId"
 * argument in a WebView. As a child page it leaves the toolbar alone.
 */
public class FacebookWebview extends Fragment {
	String facebookId;
	ProgressBar mFacebookProgress;
	/**
	 * Kept as a field so onDestroyView can tear it down, and set to null afterwards so a second
	 * teardown skips the work.
	 */
	WebView facebookWebView;

	public FacebookWebview() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partiesfacebook, container, false);
		facebookId = getArguments() != null ? getArguments().getString("facebookId") : null;
		if (facebookId == null)
			facebookId = "";

		// A new tracker is made on each view creation, so every rebuild of this tab counts as
		// another screen view.
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST + " FacebookWebview");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - FacebookWebview");

		final RelativeLayout rellayout = (RelativeLayout) view.findViewById(R.id.partiesweblayout);
		mFacebookProgress = (ProgressBar) view.findViewById(R.id.partiesfacebookprogress);

		// Created with the activity context instead of being inflated, so it exists only for this
		// view's lifetime and must be destroyed in onDestroyView.
		facebookWebView = new WebView(getActivity());
		facebookWebView.getSettings().setJavaScriptEnabled(true);
		facebookWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay inside this tab.
				view.loadUrl(url);
				// Returning true tells the WebView the URL has been handled, after it has been
				// loaded into this same view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mFacebookProgress != null)
					mFacebookProgress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load also hides the spinner, leaving whatever the WebView shows for the
				// error.
				if (mFacebookProgress != null)
					mFacebookProgress.setVisibility(View.GONE);
			}
		});

		// Pinch zoom stays on while the on-screen zoom buttons are hidden. A wide viewport with
		// overview mode lays the page out at its own width and zooms it out to fit the screen.
		facebookWebView.getSettings().setBuiltInZoomControls(true);
		facebookWebView.getSettings().setDisplayZoomControls(false);
		facebookWebView.getSettings().setUseWideViewPort(true);
		facebookWebView.getSettings().setLoadWithOverviewMode(true);
		facebookWebView.loadUrl("https://www.facebook.com/" + facebookId);
		rellayout.addView(facebookWebView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Keep the progress bar above the WebView until the page has loaded.
		if (mFacebookProgress != null && mFacebookProgress.getParent() == rellayout)
			mFacebookProgress.bringToFront();

		return view;
	}

	@Override
	public void onDestroyView() {
		if (facebookWebView != null) {
			// Stops any load in progress, then removes the view from its parent before destroy(),
			// because a WebView is to be out of the view hierarchy when it is destroyed.
			facebookWebView.stopLoading();
			if (facebookWebView.getParent() instanceof ViewGroup)
				((ViewGroup) facebookWebView.getParent()).removeView(facebookWebView);
			facebookWebView.destroy();
			facebookWebView = null;
		}
		super.onDestroyView();
	}
}
