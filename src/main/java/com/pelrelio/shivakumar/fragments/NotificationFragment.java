/*
 * Fetches the signed-in user's notifications from the server and shows them in a list, opening
 * news details or a promotion popup when a row is tapped. onCreateView builds the views, reads the
 * stored credentials, attaches an empty adapter and starts GetNotificationsAsynctask. That task
 * posts the credentials off the main thread, parses the reply into the shared arrNotification list
 * and a server time, and then either fills the adapter, shows an empty message, or opens a warning
 * dialog for the failure kind. onResume sets up the host toolbar, and onDestroyView stops a
 * pending request.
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
import com.pelrelio.shivakumar.adapter.NotificationAdapter;
import com.pelrelio.shivakumar.bean.NotificationsBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
	/**
	 * Read from shared preferences in onCreateView and sent as the two POST fields of every
	 * notification request.
	 */
	String accessToken, userName;

	Typeface type, type_bold;

	SharedPreferences sharedpreferences;
	RecyclerView notificationList;
	RelativeLayout progressLayout;
	String currentTime = "";

	TextView noItemsTV, progressTV;

	/**
	 * Shared with the background task, which clears it and replaces it with the parsed list;
	 * onPostExecute checks its size to choose between the empty message and the adapter.
	 */
	ArrayList<NotificationsBean> arrNotification = new ArrayList<>();

	NotificationAdapter adapter;

	/**
	 * Held so onDestroyView can cancel the request still running for this view.
	 */
	GetNotificationsAsynctask getNotificationTask;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.recyclerview_layout,
				container, false);

		// Report the screen view to analytics
		Tracker tracker = GoogleAnalytics.getInstance(getActivity())
				.newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST
				+ " NotificationFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG,
					"com.pelrelio.shivakumar.Fragments - NotificationFragment");

		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");
		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.progressLayout);
		notificationList = (RecyclerView) rootView.findViewById(R.id.newsList);
		noItemsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
		noItemsTV.setTypeface(type);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		currentTime = "";
		sharedpreferences = getActivity().getSharedPreferences(
				"DKShivakumarPrefs", Context.MODE_PRIVATE);
		// Without a stored login, the fixed guest token and name are used, so the request is still
		// sent for users who never signed in.
		accessToken = sharedpreferences.getString("accessToken",
				"GUEST9087654312");
		userName = sharedpreferences.getString("username",
				"GUEST");

		// The adapter starts with an empty list and an empty time; rows only appear once
		// onPostExecute calls changeData with the parsed results.
		adapter = new NotificationAdapter(getActivity(), arrNotification,
				currentTime);
		notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
		notificationList.setAdapter(adapter);
		arrNotification = new ArrayList<>();

		// An AsyncTask instance can run only once, so each new view builds a fresh task; the URL
		// becomes params[0] in doInBackground.
		getNotificationTask = new GetNotificationsAsynctask(getActivity());
		getNotificationTask.execute(URLS.GET_NOTIFICATIONS_URL);

		adapter.setOnItemClickListener(new NotificationAdapter.OnItemClickListener() {

			@Override
			public void onClick(int gcmType, String targetId, String notification, String description, String imagePath) {
				// Codes 10 and 15 both open news details in news mode with the flag true, 40 opens
				// them in comment mode with the flag false, and 20 and 30 show the promotion
				// popup; any other code does nothing.
				switch (gcmType) {

				case 10:
					Activity_Start.newsDetails(getActivity(), targetId,
							Constants.NEWS_DETAILS_NEWS, true);
					break;
				case 15:
					Activity_Start.newsDetails(getActivity(), targetId,
							Constants.NEWS_DETAILS_NEWS, true);
					break;
				case 40:
					Activity_Start.newsDetails(getActivity(), targetId,
							Constants.NEWS_DETAILS_COMMENT, false);
					break;
				case 20:
					promotionAlert(notification, imagePath, description, gcmType, targetId);
					break;

				case 30:
					promotionAlert(notification, imagePath, description, gcmType, targetId);
					break;
				}

			}
		});

		return rootView;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Requires the host activity to be LandingScreenTemp; any other host makes this cast throw
		// ClassCastException.
		LandingScreenTemp landing = (LandingScreenTemp) getActivity();
		landing.changeToolBarTitle("Notification");
		// The drawer screen below checks this flag on resume to restore the menu icon and drawer,
		// then clears it.
		LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = true;
		// All four toolbar icons are hidden while notifications are shown.
		landing.toolbarIconsVisibility(false, false, false, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getNotificationTask != null) {
			// cancel(true) interrupts the request; a cancelled AsyncTask runs onCancelled instead
			// of onPostExecute, so no views or dialogs are touched after the view is gone. A
			// new fetch starts only from onCreateView.
			getNotificationTask.cancel(true);
		}

	}

	/**
	 * Runs the request on a worker thread. onPreExecute shows the progress layout, doInBackground
	 * records the outcome in result and returns the server message (or null), and onPostExecute
	 * switches on that outcome on the main thread.
	 */
	public class GetNotificationsAsynctask extends AsyncTask<String, Void, String> {
		String JsonResponse = null;
		protected Constants.ServerResult result;
		Context mContext;
		/**
		 * Shadows the fragment's currentTime, so the server time parsed here is what onPostExecute
		 * passes to the adapter, while the fragment field stays empty.
		 */
		String currentTime = "";
		JSONObject jObject;

		public Constants.ServerResult getResult() {
			return result;
		}

		GetNotificationsAsynctask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			String sResult = null;
			// When offline, no request is built and the outcome is NO_NETWORK_CONNECTION.
			if (Utils.isConnected(mContext)) {
				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						params[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "GetNotificationsAsynctask nameValuePairs: "
							+ nameValuePairs.keySet());

				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					// Connection time out
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetNotificationsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					// Returns null; for this outcome onPostExecute uses only result, not the
					// message.
					return sResult;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"GetNotificationsAsynctask localException: "
										+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return sResult;
				}
				// Reached only after a reply has arrived, so a timeout or connection failure
				// leaves the earlier list in place.
				arrNotification.clear();
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "GetNotificationsAsynctask JsonResponse: "
								+ JsonResponse);
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);

					// An error code of 1 means success; any other code is a failure reported by
					// the server, whose message goes to onPostExecute.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						arrNotification = parser.parseNotifications();
						// If the currentTime key is missing, this throws JSONException and the run
						// ends as SERVER_CONNECTION_ERROR, after the list has already been
						// replaced.
						currentTime = jObject.getString("currentTime");
						sResult = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "GetNotificationsAsynctask: Failed");

						result = Constants.ServerResult.PHP_ERROR;
						sResult = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"GetNotificationsAsynctask: Couldn't get any data from the url JSON EXCEPTION"
										+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}

			} else {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			}

			return sResult;
		}

		@Override
		protected void onPostExecute(String sresult) {

			// Hidden before the switch, so the progress layout also goes away on every failure.
			progressLayout.setVisibility(View.GONE);
			// Each path through doInBackground sets result, so this switch gets an outcome after
			// any normal run.
			switch (getResult()) {
			case SUCCESS:
				// A successful reply with zero items shows the "No Notification" text in place of
				// the list.
				if (arrNotification.size() == 0) {
					noItemsTV.setVisibility(View.VISIBLE);
					notificationList.setVisibility(View.GONE);
					noItemsTV.setText("No Notification");
				} else {
					noItemsTV.setVisibility(View.GONE);
					notificationList.setVisibility(View.VISIBLE);
					adapter.changeData(arrNotification, currentTime);
				}
				break;
			case NO_NETWORK_CONNECTION:
				TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
				// The handler expects the returned view's tag to hold its Dialog and dismisses it;
				// each failure case below uses the same pattern.
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				TextView tv1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
				tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// The message is compared ignoring case; on a match the user is logged out, and
				// the warning dialog is still shown with that same message.
				if (sresult.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}
				TextView tv2 = Utils.warningAlertDialog(mContext, sresult);
				tv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
				tv4.setOnClickListener(new View.OnClickListener() {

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
	 * Builds and shows a title-less popup for promotion notifications with a title, description
	 * and optional image. targetId is final because the click handler uses it.
	 */
	public void promotionAlert(String title, String imageUrl, String description, int gcmType,
			final String targetId)
{
	final Dialog dialog = new Dialog(getActivity());
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_promotion);
	TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
	titleTV.setTypeface(type);
	TextView descriptionTV = (TextView) dialog.findViewById(R.id.descriptionTV);
	descriptionTV.setTypeface(type);
	ImageView itemImg = (ImageView) dialog.findViewById(R.id.itemImg);
	TextView visitWebsiteTV = (TextView) dialog.findViewById(R.id.visitWebsiteTV);
	visitWebsiteTV.setTypeface(type);
	TextView okayTV = (TextView) dialog.findViewById(R.id.okayTV);
	okayTV.setTypeface(type);
	
	titleTV.setText(title);
	descriptionTV.setText(description);
	// Only code 30 gets the visit-website button; code 20 shows just the text, the image and the
	// okay button.
	if(gcmType == 30)
		visitWebsiteTV.setVisibility(View.VISIBLE);
	else
		visitWebsiteTV.setVisibility(View.GONE);

	// A null, empty, or literal "null" path shows the empty placeholder without any network load.
	if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("null")) {
		itemImg.setImageResource(R.mipmap.ic_empty);
	} else {
		// The relative path is appended to the image base URL; ic_empty shows while loading and
		// ic_error if the load fails.
		Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + imageUrl).placeholder(R.mipmap.ic_empty)
		.error(R.mipmap.ic_error).into(itemImg);
	}
	
	visitWebsiteTV.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// The popup is dismissed first, and then targetId is parsed as a URI and opened with
			// an ACTION_VIEW intent.
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetId)));
		}
	});
	
	okayTV.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			
		}
	});
	dialog.show();
}

}
