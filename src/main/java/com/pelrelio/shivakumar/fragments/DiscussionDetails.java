/*
 * Shows one discussion's replies in a paged list and lets a logged-in user like or unlike an item
 * and post a reply. onCreateView reads the discussion id and reply count from the arguments,
 * builds the adapter and starts the first page fetch; a scroll listener asks for later pages, and
 * the send controls and adapter callbacks start the other two tasks. Each task posts form fields
 * to a URL on a worker thread, maps the outcome to a ServerResult, and then either updates the
 * adapter or shows a warning dialog on the main thread. The tasks share the fragment's views,
 * credentials, arrItems, pageNo, the loading flag and discussionReplyCount, so they may run only
 * after onCreateView has set those up.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.adapter.DiscussionDetailsAdapter;
import com.pelrelio.shivakumar.bean.DiscussionDetailsBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetails extends Fragment {

	/**
	 * Re-read from preferences before every like or send action, so a login done elsewhere takes
	 * effect without recreating the view.
	 */
	boolean loggedInFlag;
	RelativeLayout progressLayout;
	DiscussionDetailsAdapter adapter;
	TextView noNewsTV, progressTV;
	Typeface type,type_bold;
	String discussionId;
	RecyclerView discussionList;
	private EditText chatTextET;
	/**
	 * Scroll positions are filled in by onScrolled on each downward scroll and compared there to
	 * decide when to fetch the next page.
	 */
	int totalItemCount;
	int visibleItemCount;
	int pastVisiblesItems;
	/**
	 * While true, the scroll listener requests nothing; it is also left true once a short page
	 * shows the list has ended.
	 */
	private boolean loading = false;
	GetDiscussionDetailsAsynctask getDiscussionDetailsTask;
	ChangeLikeStatusAsynctask changeLikeStatusTask;
	InsertReviewAsynctask insertReviewAsynctask;
	RelativeLayout sendMsgLayout;
	/**
	 * Holds the time from a posted reply: device time first, then the server's value on success;
	 * it is handed to the adapter along with the new row.
	 */
	String currentTime = "";
	LinearLayoutManager mLayoutManager;
	String accessToken,userName,proPic,firstName;
	SharedPreferences sharedpreferences;
	/**
	 * pageNo counts from 1 and is shared with the fetch task, which passes it to the parser and
	 * the adapter; discussionReplyCount starts from the arguments and goes up by one per posted
	 * reply.
	 */
	int pageNo = 1,discussionReplyCount = 0;
	/**
	 * Holds only the page most recently parsed, because each fetch clears it before parsing; the
	 * adapter gets it together with pageNo.
	 */
	ArrayList<DiscussionDetailsBean> arrItems = new ArrayList<DiscussionDetailsBean>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.discussion_details,
				container, false);
		// Both values must be in the arguments bundle; a missing count reads as 0 and a missing id
		// as null.
		discussionId = getArguments().getString("discussionId");
		discussionReplyCount = getArguments().getInt("discussionReplyCount"); 
		
		// A screen-view hit is sent each time the view is created, not on each resume.
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST+" DiscussionDetails");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");
		
		if(Constants.SHOW_LOG) Log.e(Constants.TAG, "com.pelrelio.shivakumar.Fragments - DiscussionDetails");

		discussionList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
		noNewsTV.setTypeface(type);
		
		chatTextET = (EditText) rootView.findViewById(R.id.chatTextET);
		chatTextET.setTypeface(type);
		sendMsgLayout = (RelativeLayout) rootView.findViewById(R.id.sendMsgLayout);

		currentTime = "";

		// The fallback values act as guest credentials and profile data when no login has stored
		// real ones.
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken","GUEST9087654312");
		userName = sharedpreferences.getString("username","GUEST");
		proPic = sharedpreferences.getString("proPic","");
		firstName = sharedpreferences.getString("fullName","GUEST");
		loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);

		
		// The list field outlives a destroyed view, so it is emptied before a new adapter is built
		// around it.
		arrItems.clear();
		discussionList.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new DiscussionDetailsAdapter(getActivity(), arrItems, currentTime);
		
		// The scroll listener reads positions from mLayoutManager, so this manager must be the one
		// attached to the list, replacing the one set just above.
		mLayoutManager = new LinearLayoutManager(getActivity());
		discussionList.setLayoutManager(mLayoutManager);
		discussionList.setAdapter(adapter);
		pageNo = 1;
		// The first page passes true so the full progress overlay shows; the parameters are url,
		// page number and discussion id, in the order doInBackground reads them.
		getDiscussionDetailsTask = new GetDiscussionDetailsAsynctask(getActivity(), true);
		getDiscussionDetailsTask.execute(URLS.GET_DISCUSSION_DETAILS_URL,String.valueOf(pageNo),discussionId);
	
		discussionList
		.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView,
					int dx, int dy) {
				// Upward scrolls (dy <= 0) and horizontal ones never trigger a fetch.
				if (dy > 0) // check for scroll down
				{
					visibleItemCount = mLayoutManager.getChildCount();
					totalItemCount = mLayoutManager.getItemCount();
					pastVisiblesItems = mLayoutManager
							.findFirstVisibleItemPosition();
					// The end is reached when the visible rows reach the last item: with 10 items,
					// 4 rows visible and the first visible at position 6, 4 + 6 >= 10 starts a
					// fetch.
					if (!loading&& (visibleItemCount
								+ pastVisiblesItems) >= totalItemCount) {
						// The flag is set before the request starts. Only onPostExecute clears it,
						// after a full page or a failed one.
						loading = true;
						pageNo++;
						// false hides the overlay for later pages and tells onPostExecute to undo
						// pageNo if this request fails.
						getDiscussionDetailsTask = new GetDiscussionDetailsAsynctask(getActivity(), false);
						getDiscussionDetailsTask.execute(URLS.GET_DISCUSSION_DETAILS_URL,String.valueOf(pageNo),discussionId);
					}
				}
			}
		});
		
		// Only the key-down of Enter sends; returning true consumes it, while a guest gets false
		// so the key is not consumed.
		chatTextET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isDone = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
					if(loggedInFlag)
					{	isDone = sendChatMessage();
					}else{
						Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR,type,type_bold);
					}
				}
				return isDone;
			}
		});
		
		// The send button follows the same path as Enter but ignores the returned flag.
		sendMsgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
				if(loggedInFlag)
				{	sendChatMessage();
				}else{
					Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR,type,type_bold);
				}
				
			}
		});
		
		// likeStatus is the item's current state: "Y" (in any case) calls the unlike URL, anything
		// else the like URL; the position goes as a string and is parsed back in the task.
		adapter.setOnLikeClick(new DiscussionDetailsAdapter.LikeDiscussionListener() {

			@Override
			public void onClick(String discussionId, String likeStatus,
					int pos) {
				loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
				if (loggedInFlag) {
					if (likeStatus.equalsIgnoreCase("Y")) {
						changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
						changeLikeStatusTask.execute(URLS.DISCUSSION_UNLIKE_STATUS_URL,discussionId,likeStatus,pos + "");
					} else {
						changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
						changeLikeStatusTask.execute(URLS.DISCUSSION_LIKE_STATUS_URL,discussionId,likeStatus,pos + "");
					}
				} else {
					Utils.loginAlertDialog(getActivity(),Constants.AC_NO_CLEAR, type, type_bold);
				}
			}
		});
		
		// A reply tap forces the soft keyboard open for the message field.
		adapter.setOnReplyClick(new DiscussionDetailsAdapter.ReplyDiscussionListener() {
			
			@Override
			public void onClick() {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInputFromWindow(chatTextET.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0); 
			}
		});
		
		return rootView;

	}

	
	/**
	 * Credentials are reloaded here as well, so a token changed while the fragment was paused is
	 * used by the next request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken","GUEST9087654312");
		userName = sharedpreferences.getString("username","GUEST");
		loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
		proPic = sharedpreferences.getString("proPic","");
		firstName = sharedpreferences.getString("fullName","GUEST");
		// The host activity must be a LandingScreenTemp, otherwise this cast throws
		// ClassCastException.
		LandingScreenTemp landingTemp = (LandingScreenTemp) getActivity();
		landingTemp.toolbarIconsVisibility(false,false,false,false);
		landingTemp.changeToolBarTitle("Details");
		LandingScreenTemp.IS_BACK_FROM_LEVEL2 = true;
	}

	
	@Override
	public void onDestroyView() {
		// cancel(true) stops onPostExecute from running for these tasks, so they no longer touch
		// this fragment's views once they are gone.
		super.onDestroyView();
		if (getDiscussionDetailsTask != null)
			getDiscussionDetailsTask.cancel(true);
		if (insertReviewAsynctask != null)
			insertReviewAsynctask.cancel(true);
	}
	
	/**
	 * Text is trimmed, so blank input starts no request, yet true is still returned and the Enter
	 * key is still consumed.
	 */
	private boolean sendChatMessage() {
		String chatName = chatTextET.getText().toString().trim();
		if(chatName.length() != 0)
		{
			insertReviewAsynctask = new InsertReviewAsynctask(getActivity());
			insertReviewAsynctask.execute(URLS.SUBMIT_REPLY_URL,discussionId,chatName);
		}
		return true;
	}
	
	/**
	 * Fetches one page of replies; doInBackground sets result and the returned string, and
	 * onPostExecute reads both on the main thread.
	 */
	public class GetDiscussionDetailsAsynctask extends AsyncTask<String, Void, String>{

		Context mContext;
		JSONObject jObject;
		protected Constants.ServerResult result;
		public Constants.ServerResult getResult() {
			return result;
		}
		String JsonResponse = null;
		/**
		 * This field shadows the fragment's currentTime, so the time from a page fetch stays
		 * inside the task and only reaches the adapter through changeData.
		 */
		String currentTime = "";
		Boolean showProgressBar;
		GetDiscussionDetailsAsynctask(Context mContext, boolean showProgressBar)
		{
			this.mContext = mContext;
			this.showProgressBar = showProgressBar;
		}
	
		 @Override
		 protected void onPreExecute() {
		    // Code to run on main thread before doInBackground()
			 super.onPreExecute();
			// Only the first-page fetch shows the overlay; later pages load without it.
			if(showProgressBar)
				progressLayout.setVisibility(View.VISIBLE);
		 }
	
		@Override
		protected String doInBackground(String... data) {
			JsonResponse = null;
			String resultStr = null;
			
			// Without a connection no request is made and null is returned with
			// NO_NETWORK_CONNECTION set.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("pageNo", data[1]);
				nameValuePairs.put("discussionId", data[2]);
				
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(data[0], nameValuePairs);
				
				// Only the parameter names are logged, not their values.
				if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask nameValuePairs: "+ nameValuePairs.keySet());
	
				// A timeout and any other request failure both return null early with different
				// results, so the parsing below runs only when a body was received.
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return resultStr;
				}catch (Exception localException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask localException: "+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return resultStr;
				}
				
				// The clear runs on the worker thread just before the new page is added, so the
				// shared list never holds two pages.
				arrItems.clear();
				
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask JsonResponse: "+ JsonResponse);
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					// An error code of 1 from the header is the only case treated as success; any
					// other code becomes PHP_ERROR carrying the server's message.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						// pageNo is read from the fragment, where the scroll listener has already
						// advanced it for this request.
						arrItems.addAll(parser.parseDiscussionDetails(pageNo));
						// getString throws JSONException if "currentTime" is absent, so the catch
						// reports SERVER_CONNECTION_ERROR even though items were already added.
						currentTime = jObject.getString("currentTime");
						resultStr = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						resultStr = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION "+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return resultStr;
		}
	
		/**
		 * Updating parsed JSON data into the RecyclerView
		 * */
		@Override
		protected void onPostExecute(String resultStr) {
			
			if(showProgressBar)
				progressLayout.setVisibility(View.GONE);
			// A failed next page is asked for again on the next scroll.
			if(getResult() != Constants.ServerResult.SUCCESS && !showProgressBar) {
				loading = false;
				// Example: a failed request for page 3 sets pageNo back to 2, so the next
				// qualifying scroll increments it to 3 again.
				pageNo--;
			}
			
			switch (getResult()) {
			case SUCCESS:
				// Only an empty first page shows the placeholder; an empty later page goes to the
				// adapter and, being shorter than PAGECOUNT, ends paging.
				if(arrItems.size() == 0 && pageNo == 1){
					noNewsTV.setVisibility(View.VISIBLE);
					discussionList.setVisibility(View.GONE);
				}else{
					noNewsTV.setVisibility(View.GONE);
					discussionList.setVisibility(View.VISIBLE);
					adapter.changeData(arrItems,currentTime,discussionReplyCount,pageNo);
					// A page shorter than Constants.PAGECOUNT is taken as the last one: if
					// PAGECOUNT were 10, a page of 7 items leaves loading true so no further page
					// is requested.
					if(arrItems.size() < Constants.PAGECOUNT)
					{
						adapter.changeLoadingStatus(false);
						adapter.notifyDataSetChanged();
						loading = true;
					}else{
						loading = false;
					}
				}
					
				break;
			case NO_NETWORK_CONNECTION:
				// The helper returns the dialog's text view with the Dialog stored in its tag; the
				// click listener reads that tag to dismiss it, and each error case below repeats
				// this pattern.
				TextView networkAlert = Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				networkAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				TextView mwsError = Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				mwsError.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// A token-invalid message, matched case-insensitively, logs the user out before
				// the warning dialog is shown.
				if(resultStr.equalsIgnoreCase("Access Token invalid"))
				{
					Utils.logout(getActivity());
				}
				TextView errorTV = Utils.warningAlertDialog(mContext,resultStr);
				errorTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				TextView timeOutAlert = Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				timeOutAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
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
	 * Sends a like or unlike for one item; parameters are url, discussion id, current status and
	 * list position as a string.
	 */
	public class ChangeLikeStatusAsynctask extends AsyncTask<String, Void, String>{

		JSONObject jObject;
		protected Constants.ServerResult result;
		public Constants.ServerResult getResult() {
			return result;
		}
		
		String JsonResponse = null;
		
		Context mContext;
		ChangeLikeStatusAsynctask(Context mContext)
		{
			this.mContext = mContext;
		}
		String likeStatus = "";
		int pos = 0;
		@Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }
		@Override
		protected String doInBackground(String... data) {
			JsonResponse = null;
			String resultStr = null;

			// Connectivity is checked with the fragment's activity rather than the stored context.
			if (!Utils.isConnected(getActivity())) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {

				likeStatus = data[2];
				// The position string always comes from pos + "" in the like listener, so it
				// parses back to the same int.
				pos = Integer.parseInt(data[3]);
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("discussionId", data[1]);
				// The status sent is the item's current state, not the new one.
				nameValuePairs.put("status", likeStatus);
				
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						data[0], nameValuePairs);

				if (Constants.SHOW_LOG) Log.e(Constants.TAG,"ChangeLikeStatusAsynctask nameValuePairs: "+ nameValuePairs.keySet());

				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "ChangeLikeStatusAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return resultStr;
				}catch (Exception localException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "ChangeLikeStatusAsynctask localException: "+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return resultStr;
				}

				JsonParser parser = new JsonParser(JsonResponse);
				try {

					if (Constants.SHOW_LOG) Log.e(Constants.TAG,"ChangeLikeStatusAsynctask JsonResponse: "+ JsonResponse);
					parser.parserResponseHeader();
					// Building the JSONObject throws JSONException on a body that is not a JSON
					// object, which the catch maps to SERVER_CONNECTION_ERROR.
					jObject = new JSONObject(JsonResponse);
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						resultStr = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,"ChangeLikeStatusAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						resultStr = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"ChangeLikeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			switch (getResult()) {
			case SUCCESS:
				// On success the item at pos is flipped: a "Y" becomes "N" and anything else
				// becomes "Y".
				if(likeStatus.equalsIgnoreCase("Y"))
					adapter.changeLikeStatus(pos,"N");
				else
					adapter.changeLikeStatus(pos,"Y");
				break;
			case NO_NETWORK_CONNECTION:
				TextView networkAlert = Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				networkAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				TextView mwsError = Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				mwsError.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// Copied into a final local so the dismiss listener below can read it.
				final String message = resultStr;
				TextView messageTV = Utils.warningAlertDialog(mContext,resultStr);
				Dialog alert = (Dialog) messageTV.getTag();
				// Here logout and the login screen wait until the dialog is dismissed, unlike the
				// other two tasks, which log out before showing it.
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if(message.equalsIgnoreCase("Access Token invalid")){
							Utils.logout(getActivity());
							Activity_Start.login(getActivity(), 1);
						}
					}
				});
				
				messageTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				TextView timeOutAlert = Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				timeOutAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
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
	 * Posts the typed reply; parameters are url, discussion id and reply text, and on success a
	 * row built from the user's own profile is added without refetching.
	 */
	public class InsertReviewAsynctask extends AsyncTask<String, Void, String>{

		JSONObject jObject;
		protected Constants.ServerResult result;
		public Constants.ServerResult getResult() {
			return result;
		}
		
		String JsonResponse = null;
		
		Context mContext;
		InsertReviewAsynctask(Context mContext)
		{
			this.mContext = mContext;
		}
		String reply = "";
		@Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }
		@Override
		protected String doInBackground(String... data) {
			JsonResponse = null;
			String resultStr = null;

			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {

				// The reply text is kept in the task so onPostExecute can build the local row from
				// it.
				reply = data[2];
				Date curDate  = new Date();  
				// Device time in a 12-hour pattern with an AM/PM marker is written to the
				// fragment's currentTime before the request; a successful response replaces it
				// with the server's "curTime".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
				currentTime = sdf.format(curDate);
				
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("discussionId", data[1]);
				nameValuePairs.put("reply", reply);
				
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						data[0], nameValuePairs);

				if (Constants.SHOW_LOG) Log.e(Constants.TAG,"InsertReviewAsynctask nameValuePairs: "+ nameValuePairs.keySet());

				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "InsertReviewAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return resultStr;
				}catch (Exception localException) {
					if (Constants.SHOW_LOG)Log.e(Constants.TAG, "InsertReviewAsynctask localException: "+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return resultStr;
				}

				JsonParser parser = new JsonParser(JsonResponse);
				try {

					if (Constants.SHOW_LOG) Log.e(Constants.TAG,"InsertReviewAsynctask JsonResponse: "+ JsonResponse);
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						// A missing "curTime" throws JSONException, so the catch turns an
						// otherwise successful post into SERVER_CONNECTION_ERROR.
						currentTime = jObject.getString("curTime");
						resultStr = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,"InsertReview: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						resultStr = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"InsertReview: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			switch (getResult()) {
			case SUCCESS:
				// The field is cleared and the keyboard hidden only after the server accepts the
				// reply, so failed text stays for another try.
				chatTextET.setText("");
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					      .getWindowToken(), 0);
				
				// The new row uses the reply text, the time set in doInBackground and the stored
				// first name and picture, not data from the server.
				DiscussionDetailsBean temp = new DiscussionDetailsBean();
				temp.setReply(reply);
				temp.setReplyDate(currentTime);
				temp.setOtherUserFirstName(firstName);
				temp.setOtherUserProPic(proPic);
				
				discussionList.scrollToPosition(1);
				// The count goes up by one per accepted reply, for example 4 to 5, and the adapter
				// receives the new total with the row.
				discussionReplyCount = discussionReplyCount + 1;
				adapter.refreshListItems(temp,currentTime,discussionReplyCount);
				break;
			case NO_NETWORK_CONNECTION:
				TextView networkAlert = Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				networkAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				TextView mwsError = Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				mwsError.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				TextView errorTV;
				// As in the page fetch, an invalid token logs the user out first, then the warning
				// dialog still shows the server's message.
				if(resultStr.equalsIgnoreCase("Access Token invalid"))
				{
					Utils.logout(getActivity());
				}
				errorTV = Utils.warningAlertDialog(mContext,resultStr);
				errorTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				TextView timeOutAlert = Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				timeOutAlert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the dialog when okay is clicked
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

}
