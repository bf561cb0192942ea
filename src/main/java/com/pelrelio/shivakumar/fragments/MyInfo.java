/*
 * Shows one leader's profile. onCreateView reads the leader id and party logo from the fragment
 * arguments, sends an analytics screen view, binds the views and reads the stored user name and
 * access token. It then starts LeaderDetailsAsynctask, which posts these values to the
 * leader-details URL and parses the reply into leaderDetailsObj, setting a ServerResult.
 * onPostExecute hides the progress layout and either calls UpdateUI or shows a warning dialog.
 * UpdateUI fills the text, vote state and images, and hides any row whose value isValueEmpty
 * rejects; the link handlers read leaderDetailsObj when tapped, and onDestroyView cancels the
 * task.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.LeaderDetails;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.Constants.ServerResult;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references and leaderDetailsObj, which the background task replaces and the UI
 * thread later reads in UpdateUI and the link handlers.
 */
public class MyInfo extends Fragment {

	TextView leaderNameTV, leaderPartyNameTV, leaderBirthdayTV, educationTV,
			leaderCurrentInfoTV, aboutTV, contentInfoTV, linksInfoTV,
			websiteLinkTV, leadersWikiTV, facebookLinkTV, downVotePerTV,
			upVotePerTV;
	ImageView leaderImg, upVoteImg, downVoteImg, upVoteFingerPrintImg,
			downVoteFingerPrintImg, partyLogoImg;
	String accessToken, userName;
	SharedPreferences sharedpreferences;
	RelativeLayout progressLayout;
	/**
	 * Both are set from the fragment arguments; getString gives null for a missing key, and a
	 * null, empty or "null" partyLogo makes UpdateUI show the launcher icon instead of loading a
	 * URL.
	 */
	String leaderId = "", partyLogo = "";

	LinearLayout voteLayout;
	Typeface type, type_bold;
	TextView progressTV;
	ScrollView scrollView;

	boolean loggedInFlag;

	/**
	 * Kept in a field so onDestroyView can cancel the request.
	 */
	LeaderDetailsAsynctask partyDetailsTask;

	/**
	 * Starts as an empty LeaderDetails, so the link handlers registered in onCreateView hold an
	 * object before any reply arrives.
	 */
	LeaderDetails leaderDetailsObj = new LeaderDetails();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_leadersbiodata,
				container, false);

		// getArguments() must be non-null here or this throws; the caller has to pass a Bundle
		// with these keys.
		leaderId = getArguments().getString("leaderId");
		partyLogo = getArguments().getString("partyLogo");

		// Get tracker.
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity())
				.newTracker(Constants.ANALYTICS_ID);

		// Set screen name.
		mTracker.setScreenName(Constants.ANALYTICS_TEST + " " + "MyInfo");

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		if(Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - MyInfo");
		// Both typefaces must be created before findViewById(rootView), which applies type and
		// type_bold to the text views; if they were still null, setTypeface would leave the
		// default font.
		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");

		findViewById(rootView);

		sharedpreferences = getActivity().getSharedPreferences(
				"DKShivakumarPrefs", Context.MODE_PRIVATE);

		// When nothing is stored, a fixed guest token and the name GUEST are sent, so the request
		// still goes out for a user who never logged in.
		accessToken = sharedpreferences.getString("accessToken",
				"GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");

		// The activity is passed as the context because the task uses it for the connectivity
		// check and for the warning dialogs.
		partyDetailsTask = new LeaderDetailsAsynctask(getActivity());
		partyDetailsTask.execute(URLS.GET_LEADER_DETAILS_URL);

		// The content stays hidden until a successful reply makes UpdateUI show scrollView; on any
		// failure it stays hidden behind the warning dialog.
		scrollView.setVisibility(View.GONE);
		voteLayout.setVisibility(View.GONE);

		websiteLinkTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link text is visible only when UpdateUI found a non-empty website, so a tap
				// parses whatever value the current leaderDetailsObj holds.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(leaderDetailsObj.getWebsite())));
			}
		});

		leadersWikiTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(leaderDetailsObj.getWiki())));
			}
		});

		facebookLinkTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(leaderDetailsObj.getFacebookLink())));
			}
		});

		return rootView;
	}

	/**
	 * Runs the POST off the UI thread: doInBackground sets result and returns the server message,
	 * and onPostExecute on the UI thread branches on result.
	 */
	public class LeaderDetailsAsynctask extends AsyncTask<String, Void, String> {

		JSONObject jObject;
		Context mContext;
		/**
		 * Written in doInBackground and read through getResult in onPostExecute; each return path
		 * of doInBackground sets it first, and AsyncTask runs onPostExecute only after
		 * doInBackground has returned.
		 */
		protected ServerResult result;

		String JsonResponse;

		public ServerResult getResult() {
			return result;
		}

		public LeaderDetailsAsynctask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Applies to the enclosing fragment, which adds no options menu items.
			setHasOptionsMenu(false);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null for the no-network, timeout and connection-error paths; only a parsed
			// reply fills it with the server's error message.
			String message = null;

			if (!Utils.isConnected(mContext)) {
				result = ServerResult.NO_NETWORK_CONNECTION;
			} else {

				// These three keys are the form fields of the POST body sent by
				// HTTPPostNewRequest.
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("leaderId", leaderId);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						params[0], nameValuePairs);

				if(Constants.SHOW_LOG)
					Log.e(Constants.TAG,
						"LeaderDetailsAsynctask leaderId: "
								+ leaderId);
				String JsonResponse;
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();

				} catch (SocketTimeoutException timeOutException) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG,
							"LeaderDetailsAsynctask : " + "timeOutException");
					result = ServerResult.TIME_OUT_ERROR;
					return message;
				} catch (Exception localException) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG,
							"LeaderDetailsAsynctask localException: "
									+ localException.getMessage());
					result = ServerResult.SERVER_CONNECTION_ERROR;
					return message;
				}

				// A fresh object replaces the old one before parsing; it is filled only when the
				// error code is 1.
				leaderDetailsObj = new LeaderDetails();
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG,
							"LeaderDetailsAsynctask JsonResponse: "
									+ JsonResponse);
					// The header is read first so getErrorCode and getErrorMessage return this
					// reply's status.
					parser.parserResponseHeader();

					// Constructing this throws JSONException for text that is not a JSON object,
					// and the catch below then reports SERVER_CONNECTION_ERROR.
					jObject = new JSONObject(JsonResponse);

					// An error code of 1 means success; any other value, say 0 with the message
					// "Access Token invalid", becomes PHP_ERROR and carries that message to
					// onPostExecute.
					if (parser.getErrorCode() == 1) {

						result = ServerResult.SUCCESS;
						leaderDetailsObj = parser.parseLeaderDetails();
						message = parser.getErrorMessage();
					} else {
						if(Constants.SHOW_LOG)
							Log.e(Constants.TAG,
								"LeaderDetailsAsynctask: Failed");
						result = ServerResult.PHP_ERROR;
						message = parser.getErrorMessage();
					}

				} catch (JSONException e) {
					if(Constants.SHOW_LOG)
						Log.e(Constants.TAG,
							"LeaderDetailsAsynctask: "
									+ "Couldn't get any data from the url JSON EXCEPTION"
									+ e.getMessage());
					result = ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(final String sresult) {

			TextView tv;
			progressLayout.setVisibility(View.GONE);

			switch (getResult()) {
			case SUCCESS:
				UpdateUI();
				break;
			case NO_NETWORK_CONNECTION:
				tv = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				// The handler casts the clicked view's tag to Dialog, so it relies on
				// warningAlertDialog storing its dialog as the tag of the view it returns.
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog1 = (Dialog) v.getTag();
						dialog1.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog1 = (Dialog) v.getTag();
						dialog1.dismiss();
					}
				});
				break;
			case PHP_ERROR:

				// Invalid access token: log out
				if (sresult.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}

				tv = Utils.warningAlertDialog(mContext, sresult);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog1 = (Dialog) v.getTag();
						dialog1.dismiss();
					}
				});
				break;
			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog dialog1 = (Dialog) v.getTag();
						dialog1.dismiss();
					}
				});
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Looks up every view in rootView and applies the fonts; onCreateView calls it after both
	 * typefaces exist and before any field here is used.
	 */
	public void findViewById(View rootView) {

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.progressLayout);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		voteLayout = (LinearLayout) rootView.findViewById(R.id.voteLayout);

		leaderNameTV = (TextView) rootView.findViewById(R.id.leadername);
		leaderNameTV.setTypeface(type_bold);
		leaderPartyNameTV = (TextView) rootView
				.findViewById(R.id.leaderpartyname);
		leaderPartyNameTV.setTypeface(type);
		leaderBirthdayTV = (TextView) rootView.findViewById(R.id.leaderbirth);
		leaderBirthdayTV.setTypeface(type);
		educationTV = (TextView) rootView.findViewById(R.id.leadereduation);
		educationTV.setTypeface(type);
		leaderCurrentInfoTV = (TextView) rootView
				.findViewById(R.id.leadercurrent);
		leaderCurrentInfoTV.setTypeface(type);
		aboutTV = (TextView) rootView.findViewById(R.id.aboutTV);
		aboutTV.setTypeface(type_bold);
		contentInfoTV = (TextView) rootView.findViewById(R.id.contentinfo);
		contentInfoTV.setTypeface(type);

		leaderImg = (ImageView) rootView.findViewById(R.id.leaderphoto);
		partyLogoImg = (ImageView) rootView.findViewById(R.id.partyLogo);
		linksInfoTV = (TextView) rootView.findViewById(R.id.linksInfoTV);
		linksInfoTV.setTypeface(type_bold);
		websiteLinkTV = (TextView) rootView.findViewById(R.id.websiteLinkTV);
		websiteLinkTV.setTypeface(type);
		leadersWikiTV = (TextView) rootView.findViewById(R.id.wiki);
		leadersWikiTV.setTypeface(type);
		facebookLinkTV = (TextView) rootView.findViewById(R.id.facebook);
		facebookLinkTV.setTypeface(type);

		upVoteFingerPrintImg = (ImageView) rootView
				.findViewById(R.id.upVoteFingerPrintImg);
		upVoteImg = (ImageView) rootView.findViewById(R.id.upVoteImg);
		downVoteFingerPrintImg = (ImageView) rootView
				.findViewById(R.id.downVoteFingerPrintImg);
		downVoteImg = (ImageView) rootView.findViewById(R.id.downVoteImg);

		upVotePerTV = (TextView) rootView.findViewById(R.id.upVotePerTV);
		upVotePerTV.setTypeface(type);
		downVotePerTV = (TextView) rootView.findViewById(R.id.downVotePerTV);
		downVotePerTV.setTypeface(type);

	}

	/**
	 * Called only for a SUCCESS result, after leaderDetailsObj holds the parsed reply.
	 */
	public void UpdateUI() {

		scrollView.setVisibility(View.VISIBLE);

		leaderNameTV.setText(leaderDetailsObj.getLeaderFullName());
		leaderPartyNameTV.setText("Party: "
				+ leaderDetailsObj.getPartyFullname());

		contentInfoTV.setText(Html.fromHtml(leaderDetailsObj.getDescription()));

		upVotePerTV.setText(Html.fromHtml(leaderDetailsObj
				.getLeaderUpVotesPer()));
		downVotePerTV.setText(Html.fromHtml(leaderDetailsObj
				.getLeaderDownVotesPer()));

		// Example: userVoted "Y" and isUpVote "y" select upvote_s with the launcher icon above the
		// up button and clear the down fingerprint; any other isUpVote selects the down side
		// instead.
		if (leaderDetailsObj.getUserVoted().equalsIgnoreCase("Y")) {
			if (leaderDetailsObj.getIsUpVote().equalsIgnoreCase("Y")) {
				upVoteImg.setImageResource(R.mipmap.upvote_s);
				downVoteImg.setImageResource(R.mipmap.downvote);
				upVoteFingerPrintImg.setImageResource(R.mipmap.ic_launcher);
				downVoteFingerPrintImg.setImageDrawable(null);
			} else {
				upVoteImg.setImageResource(R.mipmap.upvote);
				downVoteImg.setImageResource(R.mipmap.downvote_s);
				downVoteFingerPrintImg.setImageResource(R.mipmap.ic_launcher);
				upVoteFingerPrintImg.setImageDrawable(null);
			}
		} else {
			// A user who has not voted sees both plain arrows and both finger_print images.
			upVoteImg.setImageResource(R.mipmap.upvote);
			downVoteImg.setImageResource(R.mipmap.downvote);
			downVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
			upVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
		}
		// The same empty test as isValueEmpty but without trimming, so a logo of spaces still goes
		// to Picasso and may end on the error image.
		if (partyLogo != null && !partyLogo.equals("")
				&& !partyLogo.equalsIgnoreCase("null"))
			Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + partyLogo)
					.placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large)
					.into(partyLogoImg);
		else
			partyLogoImg.setImageResource(R.mipmap.ic_launcher);

		// The birthday, education, position and link rows are hidden when the value is empty, so
		// stale text from an earlier load is never left visible.
		if (isValueEmpty(leaderDetailsObj.getDateOfBirth())) {
			leaderBirthdayTV.setVisibility(View.GONE);
		} else {
			leaderBirthdayTV.setVisibility(View.VISIBLE);
			leaderBirthdayTV.setText("DOB: " + leaderDetailsObj.getDateOfBirth()
					+ "");
		}

		if (isValueEmpty(leaderDetailsObj.getQualification())) {
			educationTV.setVisibility(View.GONE);
		} else {
			educationTV.setVisibility(View.VISIBLE);
			educationTV.setText("Education: "
					+ leaderDetailsObj.getQualification());
		}

		if (isValueEmpty(leaderDetailsObj.getCurrentPosition())) {
			leaderCurrentInfoTV.setVisibility(View.GONE);
		} else {
			leaderCurrentInfoTV.setVisibility(View.VISIBLE);
			leaderCurrentInfoTV.setText("Current Position: "
					+ leaderDetailsObj.getCurrentPosition());
		}

		if (isValueEmpty(leaderDetailsObj.getWebsite())) {
			websiteLinkTV.setVisibility(View.GONE);
		} else {
			websiteLinkTV.setVisibility(View.VISIBLE);
			websiteLinkTV.setText(leaderDetailsObj.getWebsite());
		}

		if (isValueEmpty(leaderDetailsObj.getWiki())) {
			leadersWikiTV.setVisibility(View.GONE);
		} else {
			leadersWikiTV.setVisibility(View.VISIBLE);
			leadersWikiTV.setText(leaderDetailsObj.getWiki());
		}

		if (isValueEmpty(leaderDetailsObj.getFacebookLink())) {
			facebookLinkTV.setVisibility(View.GONE);
		} else {
			facebookLinkTV.setVisibility(View.VISIBLE);
			facebookLinkTV.setText(leaderDetailsObj.getFacebookLink());
		}

		// With no image name, default_pic is set directly; otherwise Picasso shows default_pic
		// while loading and on failure.
		if (isValueEmpty(leaderDetailsObj.getLeaderImage())) {
			leaderImg.setImageResource(R.mipmap.default_pic);
		} else {
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL
							+ leaderDetailsObj.getLeaderImage())
					.placeholder(R.mipmap.default_pic)
					.error(R.mipmap.default_pic).into(leaderImg);
		}

	}

	/**
	 * Treats null, blank text and the literal "null" in any case as empty; for example " NULL "
	 * trims to "NULL" and returns true.
	 */
	public boolean isValueEmpty(String str) {
		if (str == null || str.trim().equals("")
				|| str.trim().equalsIgnoreCase("null"))
			return true;
		else
			return false;
	}

	/**
	 * Sets the host activity's toolbar icons each time the screen returns, which requires this
	 * fragment to be hosted by LandingScreenTemp.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((LandingScreenTemp) getActivity()).toolbarIconsVisibility(true, false,
				true, true);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// cancel(true) also interrupts the request thread. A cancelled task skips onPostExecute,
		// so no views or dialogs are touched after the view is gone. The task is started only in
		// onCreateView, so it is left to finish while the screen is paused.
		if (partyDetailsTask != null) {
			partyDetailsTask.cancel(true);
		}
	}

}
