/*
 * Shows a paged news feed in a RecyclerView, filled by an inner AsyncTask that posts the user's
 * credentials and a page number to the dashboard URL. onCreateView builds the views and starts the
 * page-1 load. A scroll listener asks for the next page once the last row is on screen, and
 * pull-to-refresh reloads page 1. The fragment and the task share pageNo, loading,
 * pageBeforeRefresh and arrNews: the task fills arrNews in the background, then in onPostExecute
 * rolls the counters back on failure, hands the rows to the adapter, or shows an error dialog. The
 * first successful page-1 result may also open a one-time promotion dialog.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.adapter.DashboardRecyclerAdapter;
import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.bean.NewsList;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment {
	RecyclerView newsList;
	RelativeLayout progressLayout;
	TextView progressTV, noNewsTV;
	SwipeRefreshLayout swipeContainer;
	Typeface type,type_bold;
	GetDashboardAsynctask getDashboardTask;
	String accessToken;
	String userName;

	/**
	 * Holds only the rows of the most recent response, because doInBackground empties it before
	 * parsing each one. The same list object is given to the adapter when the adapter is created.
	 */
	ArrayList<NewsBean> arrNews = new ArrayList<NewsBean>();
	/**
	 * The page last requested. It starts at 1, goes up before each scroll load, and is set back
	 * when that load fails.
	 */
	int pageNo = 1;
	// The page reached before a pull-to-refresh, back in force if the refresh fails.
	int pageBeforeRefresh = 1;
	NewsList newsListActObj = new NewsList();

	DashboardRecyclerAdapter adapter;
	LinearLayoutManager mLayoutManager;

	int visibleItemCount;
	int totalItemCount;
	/**
	 * True while a next-page request is pending, and also after a page shorter than
	 * Constants.PAGECOUNT arrives, so no further scroll loads start until a full page comes back.
	 */
	private boolean loading = false;
	int pastVisiblesItems;
	SharedPreferences sharedpreferences;
	/**
	 * Always empty when passed to the adapter at creation; the task keeps its own currentTime
	 * taken from each response.
	 */
	String currentTime = "";

	/**
	 * Filled from the fragment arguments only when a promotion is pending, and later passed to
	 * promotionAlert.
	 */
	String titleGcm = "", description = "", imageUrl = "", targetId = "", communityId;
	int gcmType;
	private NativeAdsManager mAds;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/** Inflating the layout for this fragment **/
		View rootView = inflater.inflate(R.layout.state_news, container, false);
		// The community id sent with every dashboard request is fixed here.
		communityId="82";
		/** Get data from previous screen **/
		if(Constants.showDialog){
			// When Constants.showDialog is set, the arguments bundle must exist, or this call
			// throws.
			titleGcm = getArguments().getString("title");
			description = getArguments().getString("description");
			imageUrl = getArguments().getString("sample_url");
			targetId = getArguments().getString("targetId");
			gcmType = getArguments().getInt("gcmType");
		}
		/** Google analytics **/
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Dashboard");
        t.send(new HitBuilders.ScreenViewBuilder().build());
		if(Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.Fragments - Dashboard");
		/** Initializing UI componenets **/
		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		newsList = (RecyclerView) rootView.findViewById(R.id.newsList);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
		
		
		// Must run before the adapter is built below, since the adapter receives mAds.
		LoadAds();
		
		currentTime = "";
		/** Get AccessToken and UserName from pref **/
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		// With no saved login, requests go out with the guest defaults.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");

		/** Set font style to UI components **/
		type = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Bold.ttf");
		
		progressTV.setTypeface(type);
		noNewsTV.setTypeface(type);

		/** Getting news list from server **/
		arrNews.clear();
		newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new DashboardRecyclerAdapter(getActivity(), arrNews, mAds, currentTime);
		mLayoutManager = new LinearLayoutManager(getActivity());
		// The scroll listener reads positions from mLayoutManager, so it must be the manager
		// attached last; it replaces the one set just above.
		newsList.setLayoutManager(mLayoutManager);
		newsList.setAdapter(adapter);
		pageNo = 1;
		// The first argument shows the full-screen progress layout and marks this as a first-page
		// load rather than a scroll load; the second says it is not a refresh.
		getDashboardTask = new GetDashboardAsynctask(getActivity(), true, false);
		// The task reads params[0] as the URL and params[1] as the page number string.
		getDashboardTask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));
		
		/** Handles recycler view scroll listener **/
		newsList.addOnScrollListener(new RecyclerView.OnScrollListener() 
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) 
			{

				// Upward scrolls never trigger a load.
				if (dy > 0) //check for scroll down
				{
					visibleItemCount = mLayoutManager.getChildCount();
					totalItemCount = mLayoutManager.getItemCount();
					pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

					if (!loading) 
					{
						// Example: 5 rows on screen, first visible position 15, 20 items in all
						// gives 5 + 15 >= 20, so the last row is showing and the next page is
						// requested.
						if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) 
						{
							// Set before starting the request so later scroll events cannot start
							// a second page load. It is cleared only in onPostExecute, when a full
							// page arrives or the request fails.
							loading = true;
							/** Loading more data **/
							pageNo=pageNo+1;
							// showProgressBar false marks a scroll load, which onPostExecute uses
							// to undo the page increment on failure.
							getDashboardTask = new GetDashboardAsynctask(getActivity(), false, false);
							getDashboardTask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));
						}
					}
				}
			}
		});
		/** This listener will called when user pull to refresh the pull **/
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Refresh restarts paging from page 1. Its result stops the spinner, and a
				// successful one goes through refreshListItems.
				pageBeforeRefresh = pageNo;
				pageNo = 1;
				// onPreExecute skips the progress layout for a refresh, because the swipe spinner
				// is already showing.
				getDashboardTask = new GetDashboardAsynctask(getActivity(), true, true);
				getDashboardTask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Assumes the host activity is LandingScreenTemp; any other host fails this cast.
		LandingScreenTemp landingScrn = (LandingScreenTemp) getActivity();
		landingScrn.changeToolBarTitle("Home");
		landingScrn.toolbarIconsVisibility(true, false, true, true);
		landingScrn.setDRAWER_POSITION(R.id.nav_home);
		// The static flags are cleared once used, so the drawer is unlocked only once per return.
		if(LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION)
		{
			LandingScreenTemp.IS_BACK_FROM_LEVEL2=false;
			LandingScreenTemp.IS_BACK_FROM_NOTIFICATION=false;
			landingScrn.changeBurgerMenu(1.0F, 0.0F);
			landingScrn.unlockDrawer();
		}
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no views or dialogs
		// are touched after the fragment's view is gone.
		if(getDashboardTask!=null){
			// cancel(true) may also interrupt the network call if it is running in doInBackground.
			getDashboardTask.cancel(true);
		}
	}
	
	/**
	 * Calling GetDashBoardAsyncTask to get data from the server
	 *
	 */
	public class GetDashboardAsynctask extends AsyncTask<String, Void, String> {

		Context mContext;
		/**
		 * Set only in doInBackground and read in onPostExecute to pick the branch.
		 */
		protected Constants.ServerResult result;
		String JsonResponse = null;
		JSONObject jObject;
		Boolean showProgressBar;
		/**
		 * Filled from a successful response; this currentTime hides the fragment field of the same
		 * name.
		 */
		String currentTime ="", civinewsPromoText = "";
		boolean isPullToRefresh = false;
		int notificationCount = 0;

		GetDashboardAsynctask(Context mContext,boolean showProgressBar, boolean isPullToRefresh) {
			this.mContext = mContext;
			this.showProgressBar = showProgressBar;
			this.isPullToRefresh=isPullToRefresh;
		}
		public Constants.ServerResult getResult(){
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar && !isPullToRefresh) {
				progressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String presult = null;
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				// The page number comes from the execute arguments, not the pageNo field.
				nameValuePairs.put("pageNo", params[1]);
				nameValuePairs.put("communityId",communityId);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						params[0], nameValuePairs);
				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetDashboardAsynctask nameValuePairs: "+nameValuePairs);

				String JsonResponse;
				try {
					// A timeout and any other failure return null with different result codes, so
					// onPostExecute shows a different message for each.
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetDashboardAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return presult;
				} catch (Exception localException) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetDashboardAsynctask localException: "+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return presult;
				}
				// Reached only when a response arrived. The list is emptied even if parsing then
				// fails.
				arrNews.clear();
				newsListActObj = new NewsList();

				JsonParser jsonParser = new JsonParser(JsonResponse);
				try {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetDashboardAsynctask JsonResponse: "+JsonResponse);
					// The header parse gives the error code and message; the raw JSONObject
					// supplies the extra fields read below.
					jsonParser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					if (jsonParser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						newsListActObj = jsonParser.parseNewsFeed(pageNo);
						arrNews.addAll(newsListActObj.getArrNewsList());
						// If any of these fields is missing, the JSONException handler replaces
						// SUCCESS with SERVER_CONNECTION_ERROR, even though arrNews already holds
						// the parsed rows.
						notificationCount = jObject.getInt("notificationCount");
						currentTime = jObject.getString("currentTime");
						civinewsPromoText = jObject.getString("civinewsPromoText");
						presult = jsonParser.getErrorMessage();
					} else {
						if(Constants.SHOW_LOG)
							Log.e(Constants.TAG, "GetDashboardAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						presult = jsonParser.getErrorMessage();
					}
				} catch (JSONException e) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG,"GetDashboardAsynctask: Couldn't get any data from the url JSON EXCEPTION "+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return presult;
		}

		@Override
		protected void onPostExecute(String sresult) {
			// Runs for first loads and refreshes alike; hiding an already hidden layout changes
			// nothing.
			if(showProgressBar)
			{
				progressLayout.setVisibility(View.GONE);
			}
			if(isPullToRefresh) {
				swipeContainer.setRefreshing(false);
			}
			// A failed next page is asked for again on the next scroll.
			if(!showProgressBar && getResult() != Constants.ServerResult.SUCCESS) {
				loading = false;
				pageNo = pageNo - 1;
			}
			// A failed refresh leaves the rows shown, so paging goes on after them.
			if(isPullToRefresh && getResult() != Constants.ServerResult.SUCCESS) {
				pageNo = pageBeforeRefresh;
			}
			TextView tv;
			/** Handles different response cases **/
			switch (getResult()) {
			case SUCCESS:
				// Page 1 means a first load or a refresh, the only results that update the
				// notification badge.
				if(pageNo == 1){
					LandingScreenTemp landingScrn = (LandingScreenTemp) getActivity();
					if(landingScrn != null){
						landingScrn.changeNotificationCount(notificationCount);
					}
					if(Constants.showDialog){
						promotionAlert(titleGcm, imageUrl, description, gcmType, targetId);
						// Cleared after showing, so later page-1 results do not open the promotion
						// again.
						Constants.showDialog = false;
					}
				}
				// A first page with exactly one row shows the no-news text in place of the list.
				if(arrNews.size() == 1 && pageNo == 1)	{
					noNewsTV.setVisibility(View.VISIBLE);
					newsList.setVisibility(View.GONE);
				} else {
					noNewsTV.setVisibility(View.GONE);
					newsList.setVisibility(View.VISIBLE);
					/** To handle Pull to refresh request **/
					if(isPullToRefresh)	{
						adapter.refreshListItems(arrNews, currentTime);
					} else {
						adapter.changeData(arrNews, currentTime, civinewsPromoText);
					}
					/** To handle Pagin request **/
					if (arrNews.size() < Constants.PAGECOUNT) {
						adapter.changeLoadingStatus(false);
						adapter.notifyDataSetChanged();
						loading = true;
					} else 
					{
						loading = false;
					}
				}
				break;
			case NO_NETWORK_CONNECTION:				
				// Utils.warningAlertDialog returns a TextView whose tag holds its Dialog, which
				// each listener dismisses on click.
				tv = Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener()	{
					@Override
					public void onClick(View v) {
						Dialog dia= (Dialog) v.getTag();
						dia.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// A server message of an invalid access token logs the user out before the message
				// is shown.
				if(sresult.equalsIgnoreCase("Access Token invalid")){
					Utils.logout(getActivity());
				}
				tv = Utils.warningAlertDialog(mContext,sresult);
				tv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Dialog dia= (Dialog) v.getTag();
						dia.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Dialog dia= (Dialog) v.getTag();
						dia.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Dialog dia= (Dialog) v.getTag();
						dia.dismiss();
					}
				});
				break;
			}
		}
	}

	/** To initialize the FB native Adds **/
	public void LoadAds(){
		String placement_id = Constants.NEWS_LIST_FB_ADS_ID;
		// Requests up to 4 native ads for the placement; the adapter receives the manager.
		mAds = new NativeAdsManager(getActivity(), placement_id, 4);
		mAds.loadAds();
	}
	/** Function used the display promotion alert **/
	public void promotionAlert(String title, String imageUrl, String description, final int gcmType, final String targetId) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_promotion);
		TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
		titleTV.setTypeface(type_bold);
		TextView descriptionTV = (TextView) dialog.findViewById(R.id.descriptionTV);
		descriptionTV.setTypeface(type);
		ImageView itemImg = (ImageView) dialog.findViewById(R.id.itemImg);
		TextView visitWebsiteTV = (TextView) dialog.findViewById(R.id.visitWebsiteTV);
		visitWebsiteTV.setTypeface(type);
		TextView okayTV = (TextView) dialog.findViewById(R.id.okayTV);
		okayTV.setTypeface(type);

		titleTV.setText(title);
		descriptionTV.setText(description);

		/** Promotions of type 30 carry a web page URL in targetId **/
		if(gcmType == 30){
			visitWebsiteTV.setVisibility(View.VISIBLE);
		} else {
			visitWebsiteTV.setVisibility(View.GONE);
		}

		// Null, empty and the literal text "null" all count as no image, which shows the empty
		// placeholder.
		if(imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")){
			Picasso.with(getActivity())
			.load(URLS.IMAGE_BASE_URL + imageUrl)
			.placeholder(R.mipmap.ic_empty) // optional                   
			.error(R.mipmap.ic_error) // optional
			.into(itemImg);
		}
		else{
			itemImg.setImageResource(R.mipmap.ic_empty);
		}

		visitWebsiteTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// targetId is opened as a URI with ACTION_VIEW, so it must be a valid link for a
				// type-30 promotion.
				getActivity().startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(targetId)));
			}
		});
		okayTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
