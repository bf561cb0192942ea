/*
 * Shows the web page whose address is passed in the fragment arguments, inside a WebView built in
 * code. JavaScript is on, links keep loading in the same view, and the page opens zoomed out with
 * built-in zoom controls. A screen view is reported to analytics on each view creation.
 */
package com.pelrelio.shivakumar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PartiesWebsite extends Fragment {
	String websiteUrl;
	ProgressBar mLeaderProgress;
	WebView partiesWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partiesfacebook,
				container, false);
		// Requires arguments holding a "website" string; without arguments, getArguments() returns
		// null and this line throws.
		websiteUrl = getArguments().getString("website");
		// Report the screen view to analytics
		Tracker tracker = GoogleAnalytics.getInstance(getActivity())
				.newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST + " PartiesWebsite");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - PartiesWebsite");
		final RelativeLayout rellayout = (RelativeLayout) view
				.findViewById(R.id.partiesweblayout);
		mLeaderProgress = (ProgressBar) view
				.findViewById(R.id.partiesfacebookprogress);
		// Created in code rather than from the layout, then added to rellayout as the last step.
		partiesWebView=new WebView(getActivity());
		partiesWebView.getSettings().setJavaScriptEnabled(true);
		partiesWebView.setWebChromeClient(new WebChromeClient() {
		     @Override
		     public void onProgressChanged(WebView view, int progress) {
		     }
		   });

		partiesWebView.setWebViewClient(new WebViewClient() {

			// Handling Deprecated Method & return false/true if you want to open
			// url in current screen or
			// never.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps each tapped link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		partiesWebView.loadUrl(websiteUrl);
		// A scale of 1 together with a wide viewport makes the page open as far zoomed out as
		// WebView allows; the user can then zoom in with the built-in controls.
		partiesWebView.setInitialScale(1);
		partiesWebView.getSettings().setBuiltInZoomControls(true);
		partiesWebView.getSettings().setUseWideViewPort(true);
		rellayout.addView(partiesWebView);
		
		return view;
	}
}
