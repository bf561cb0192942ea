/*
 * Shows one community's news as full-screen cards in a vertical pager and loads them from the
 * server page by page. onCreateView builds the ads manager and the adapter, then starts a
 * GetCommunityNewsAsynctask for page 1. Later pages start when the adapter reports a page load
 * through onPageLoad. The task and the fragment share arrNews, pageNo, loading and isShowFilter.
 * Sharing a card goes through a storage permission check first, and onRequestPermissionsResult
 * retries the share once the permission is granted.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.adapter.VerticalPagerAdapter;
import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.bean.NewsList;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.Constants.ServerResult;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.MyMarshMallowPermissions;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public class VerticalViewPagerNewsList extends Fragment {
	/**
	 * The same list object is handed to the adapter and refilled by every task, so after a fetch
	 * it holds only the page just parsed.
	 */
	ArrayList<NewsBean> arrNews;
	/**
	 * True while a next-page request is running, or once a short page shows there are no more
	 * pages.
	 */
	private boolean loading = false;
	/**
	 * Page last requested from the server. onPostExecute steps it back by one when a next-page
	 * request fails.
	 */
	int pageNo;
	String communityId, communityName, accessToken, userName;
	GetCommunityNewsAsynctask getCommunityNewsAsynctask;
	RelativeLayout progressLayout;
	TextView noNewsTV,progressTV;
	Typeface type, type_bold;
	VerticalViewPager verticalViewPager;
	VerticalPagerAdapter adapter;
	SharedPreferences sharedpreferences;
	MyMarshMallowPermissions marshMallowPermission;
	/**
	 * Set only after page 1 loads successfully; onResume reads it to decide whether the toolbar's
	 * second icon is shown.
	 */
	boolean isShowFilter = false;
	String currentTime = "";

	NewsList newsListActObj;
	/**
	 * Because MIN_ALPHA equals MIN_SCALE, the fade formula in the transformer gives an alpha equal
	 * to the scale factor.
	 */
	private final static float MIN_SCALE = 0.75f;
	private final static float MIN_ALPHA = 0.75f;
	private NativeAdsManager mAds;

	/**
	 * These starting values are set again in onCreateView, so a recreated view starts over from
	 * page 1 with an empty list.
	 */
	public VerticalViewPagerNewsList() {
		arrNews = new ArrayList<NewsBean>();
		loading = false;
		isShowFilter = false;
		currentTime = "";
		pageNo = 1;
		newsListActObj = new NewsList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vertical_pager_news, container, false);

		// The fragment must be created with arguments holding communityId and communityName;
		// without arguments getArguments() returns null and this line throws.
		communityId = getArguments().getString("communityId");
		communityName = getArguments().getString("communityName");

        //  GOOGLE ANALYTICS CODE
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " VerticalViewPagerNewsList - " + communityName);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		marshMallowPermission = new MyMarshMallowPermissions(VerticalViewPagerNewsList.this);

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - "+"VerticalViewPagerNewsList");

		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

		verticalViewPager = (VerticalViewPager) rootView.findViewById(R.id.verticalViewPager);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
		progressTV=(TextView) rootView.findViewById(R.id.progressTV);
		noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);

		currentTime = "";
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		// When nothing is stored yet, built-in guest values are sent with each request instead.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
		progressTV.setTypeface(type);
		noNewsTV.setTypeface(type);

		LandingScreenTemp activity = (LandingScreenTemp) getActivity();
		isShowFilter = false;

		/********************* Facebook Ads Starts here *********************/
		LoadAds();

		/********************* Facebook Ads Ends here *********************/

		arrNews.clear();

		// mAds must already be set by LoadAds above, because the adapter receives it here.
		// currentTime is still empty at this point.
		adapter = new VerticalPagerAdapter(getActivity(), arrNews,currentTime, mAds);
		verticalViewPager.setAdapter(adapter);

		pageNo = 1;
		// Only the first-page task shows the progress layout; next-page tasks pass false, and
		// onPostExecute uses that flag to tell the two kinds apart.
		getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), true, false);
		getCommunityNewsAsynctask.execute(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, String.valueOf(pageNo));

		verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		verticalViewPager.setPageTransformer (true, new ViewPager.PageTransformer() {

			@Override
			public void transformPage (View view, float position) {
				final int pageWidth = view.getWidth ();
				final int pageHeight = view.getHeight ();

				// Pages more than one page away are made fully transparent. Pages inside the
				// [-1,1] range shrink towards MIN_SCALE and fade with their scale.
				if (position < -1) { // [-Infinity,-1)
					// This page is way off-screen above.
					view.setAlpha (0);
				} else if (position <= 1) { // [-1,1]
					// Modify the default slide transition to shrink the page as well
					float scaleFactor = Math.max (MIN_SCALE, 1 - Math.abs (position));
					// Example: position 0.2 on a 500x1000 page gives scale 0.8, vertMargin 100 and
					// horzMargin 50, so the translation is -100 + 25 = -75 and the alpha is 0.8.
					float vertMargin = pageHeight * (1 - scaleFactor) / 2;
					float horzMargin = pageWidth * (1 - scaleFactor) / 2;
					// Pages above the current one shift down and pages below it shift up, which
					// pulls the shrunken pages back towards the centre.
					if (position < 0) {
						view.setTranslationY (vertMargin - horzMargin / 2);
					} else {
						view.setTranslationY (- vertMargin + horzMargin / 2);
					}
					view.setScaleX (scaleFactor);
					view.setScaleY (scaleFactor);

					// Fade the page relative to its size.
					view.setAlpha (MIN_ALPHA +
							(scaleFactor - MIN_SCALE) /
									(1 - MIN_SCALE) * (1 - MIN_ALPHA));
				} else { // (1,+Infinity]
					// This page is way off-screen below.
					view.setAlpha (0);
				}
			}
		});

		adapter.setOnPageLoadListener(new VerticalPagerAdapter.OnPageLoadListener() {
			@Override
			public void onPageLoad(int position) {
				// Only one next-page request runs at a time. The flag is set before pageNo is
				// bumped, so a repeat callback cannot skip a page. Only a successful full page or a
				// failed request in onPostExecute clears it again.
				if (!loading) {
					loading = true;
					pageNo++;
					getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), false, false);
					getCommunityNewsAsynctask.execute(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, String.valueOf(pageNo));
				}
			}
		});

		adapter.setOnPageShareListener(new VerticalPagerAdapter.OnPageShareListener() {
			@Override
			public void onPageShare(int position) {
				shareNews();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the toolbar each time the fragment comes back, since other screens may have
		// changed the title and the icons.
		LandingScreenTemp landing = (LandingScreenTemp) getActivity();
		if (landing != null) {
			landing.changeToolBarTitle(communityName + "News");
			landing.setToolbarVisibility(true);
			if (isShowFilter)
				landing.toolbarIconsVisibility(false, true, false, true);
			else
				landing.toolbarIconsVisibility(false, false, false, true);

			landing.setDRAWER_POSITION(-1);

			// These static flags are cleared once they have been handled, so the burger icon and
			// the drawer are restored only on the first resume after the return.
			if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
				LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
				LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
				// Restore the burger icon and unlock the drawer
				landing.changeBurgerMenu(1f, 0f);
				landing.unlockDrawer();
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled AsyncTask skips onPostExecute, so no view is touched after the fragment's
		// view is gone.
		if (getCommunityNewsAsynctask != null) {
			getCommunityNewsAsynctask.cancel(true);
		}
	}

	// Share News Option
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
			// A denied or empty result only logs; the share is dropped and the user has to tap
			// share again.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareNews();
			} else {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "File Permission not granted");
			}
			break;
		default:
			break;
		}
	}

	public void shareNews() {
		// Without the permission, this call only asks for it. The share itself happens later, when
		// onRequestPermissionsResult calls this method again.
		if (!marshMallowPermission.checkPermissionForExternalStorage()) {
			marshMallowPermission.requestPermissionForExternalStorage();
		} else {
			adapter.shareNews();
		}
	}

	/**
	 * AsyncTask to get News information Based on UserName and
	 * AccessToken
	 */
	public class GetCommunityNewsAsynctask extends AsyncTask<String, Void, String> {
		Context mContext;
		Boolean showProgressBar;
		JSONObject jObject;
		String JsonResponse = null;
		protected ServerResult result;
		/**
		 * This field hides the fragment's currentTime. doInBackground fills this copy, and
		 * onPostExecute passes this copy to the adapter.
		 */
		String currentTime = "";
		boolean isPullToRefresh = false;

		public ServerResult getResult() {
			return result;
		}

		GetCommunityNewsAsynctask(Context context, boolean showProgressBar, boolean isPullToRefresh) {
			this.mContext = context;
			this.showProgressBar = showProgressBar;
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar && !isPullToRefresh)
				progressLayout.setVisibility(View.VISIBLE);

			// A page 1 request hides the second toolbar icon until onPostExecute confirms success.
			if (pageNo == 1) {
				isShowFilter = false;
				LandingScreenTemp landingScreen = (LandingScreenTemp) getActivity();
				if (landingScreen != null)
					landingScreen.toolbarIconsVisibility(false, false, false, true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String sresult = null;
			// Each early return leaves sresult null and records the reason in result for
			// onPostExecute.
			if (!Utils.isConnected(mContext)) {
				result = ServerResult.NO_NETWORK_CONNECTION;
				return sresult;
			}

			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("userName", userName);
			nameValuePairs.put("accessToken", accessToken);
			// params[0] is the URL and params[1] is the page number as a string; both callers pass
			// them in that order.
			nameValuePairs.put("pageNo", params[1]);
			nameValuePairs.put("communityId", communityId);
			HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
			if (Constants.SHOW_LOG) {
				// Keep the access token out of the log
				HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
				loggedPairs.put("accessToken", "***");
				Log.e(Constants.TAG, "GetCommunityNewsAsynctask nameValuePairs: " + loggedPairs);
			}

			String JsonResponse;
			try {
				JsonResponse = msgPostService.ExecPOSTRequest();
			} catch (SocketTimeoutException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetCommunityNewsAsynctask : timeOutException");
				result = ServerResult.TIME_OUT_ERROR;
				return sresult;
			} catch (Exception localException) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetCommunityNewsAsynctask localException: " + localException.getMessage());
				result = ServerResult.SERVER_CONNECTION_ERROR;
				return sresult;
			}

			// The list is emptied before parsing, so each successful fetch replaces the adapter's
			// data instead of adding to it.
			arrNews.clear();
			newsListActObj = new NewsList();

			// Parse the JSON Response
			JsonParser parser = new JsonParser(JsonResponse);
			try {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetCommunityNewsAsynctask JsonResponse: " + JsonResponse);
				parser.parserResponseHeader();
				jObject = new JSONObject(JsonResponse);

				// An error code of 1 is the success case. Any other code is reported as PHP_ERROR
				// together with the server's message.
				if (parser.getErrorCode() == 1) {
					result = ServerResult.SUCCESS;
					newsListActObj = parser.parseVerticalNewsFeed(pageNo);
					arrNews.addAll(newsListActObj.getArrNewsList());
					currentTime = jObject.getString("currentTime");
					sresult = parser.getErrorMessage();
				} else {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Failed");
					result = ServerResult.PHP_ERROR;
					sresult = parser.getErrorMessage();
				}
			} catch (JSONException e) {
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
				result = ServerResult.SERVER_CONNECTION_ERROR;
			}
			return sresult;
		}

		@Override
		protected void onPostExecute(String sresult) {
			// The progress layout is hidden only by the task that showed it.
			if (showProgressBar)
				progressLayout.setVisibility(View.GONE);

			// A failed next page is asked for again when its trigger page is shown again.
			if (!showProgressBar && getResult() != ServerResult.SUCCESS) {
				loading = false;
				pageNo--;
			}

			// result is set on every return path of doInBackground, so one of the cases below
			// always handles it.
			switch (getResult()) {
			case SUCCESS:
				if (pageNo == 1) {
					LandingScreenTemp landingScreen = (LandingScreenTemp) getActivity();
					if (landingScreen != null) {
						isShowFilter = true;
						landingScreen.toolbarIconsVisibility(false, true, false, true);
					}
				}

				// An empty page 1 shows the no-news text. An empty later page still goes to the
				// adapter and stops further paging.
				if (arrNews.size() == 0 && pageNo == 1) {
					noNewsTV.setVisibility(View.VISIBLE);
					verticalViewPager.setVisibility(View.GONE);
				} else {
					noNewsTV.setVisibility(View.GONE);
					verticalViewPager.setVisibility(View.VISIBLE);
					adapter.changeData(arrNews,currentTime);

					// arrNews holds only the page just fetched, because it is cleared before
					// parsing. A page shorter than PAGECOUNT leaves loading true, so no more pages
					// are requested.
					if (arrNews.size() < Constants.PAGECOUNT) {
						adapter.notifyDataSetChanged();
						loading = true;
					} else {
						loading = false;
					}

				}
				break;

			case NO_NETWORK_CONNECTION:
				// The same dismiss-on-click pattern is used for every error dialog below.
				TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast expects Utils.warningAlertDialog to have stored its Dialog as
						// the tag of the returned text view.
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case PHP_ERROR:
				// For an invalid token the user is logged out, and the server's message is still
				// shown in a dialog.
				if (sresult.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}
				tv = Utils.warningAlertDialog(mContext, sresult);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			default:
				break;

			}

		}

	}

	/**
	 * Load the facebook ads
	 */
	public void LoadAds() {
		String placement_id = Constants.NEWS_LIST_FB_ADS_ID;
		// Asks for up to four native ads for the placement; the adapter gets this manager when it
		// is built.
		mAds = new NativeAdsManager(getActivity(), placement_id, 4);
		mAds.loadAds();
	}

	public void moveToTop()
	{
		// Scroll back to the first news page
		verticalViewPager.setCurrentItem(0);
	}

}
