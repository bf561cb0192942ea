/*
 * Fragment that checks two input fields and posts them through one AsyncTask, using credentials
 * read from shared preferences. A tap validates the trimmed text, hides the keyboard and starts
 * the task unless one is already running. onPreExecute shows progress and disables the button.
 * doInBackground records a ServerResult in the task's result field, and onPostExecute switches on
 * that field to open ResultScreen or show a dialog. onPause cancels the task, so onCancelled
 * resets the UI instead of onPostExecute running.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.POST_VALUES;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * "Create Discussion": a title and a discussion text posted to submitDiscussion.php. Opened by
 * LandingScreenTemp.changeToSubmitDiscussion (pushed on the back stack with an empty arguments
 * Bundle, drawer locked). On success the server's message is shown on ResultScreen, which then
 * returns to the discussion list (fragmentPos 11003).
 */
public class DiscussionSubmission extends Fragment {

	/** fragmentPos that LandingScreenTemp routes to the discussion list. */
	static final int DISCUSSION_LIST_POS = 11003;

	Typeface type, type_bold;
	EditText titleET, discussionET;
	Button submitBtn;
	RelativeLayout progressLayout;
	TextView progressTV, titleLabelTV, discussionLabelTV;
	SharedPreferences sharedpreferences;
	String accessToken, userName;
	/**
	 * Null until the first submit. It keeps the last task started, so a second post can be blocked
	 * while that task runs and the task can be cancelled on pause.
	 */
	SubmitDiscussionAsynctask submitDiscussionTask;

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this must
	 * stay.
	 */
	public DiscussionSubmission() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.discussion_submission, container, false);

		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " DiscussionSubmission");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - DiscussionSubmission");

		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

		titleLabelTV = (TextView) rootView.findViewById(R.id.discussionTitleLabelTV);
		titleLabelTV.setTypeface(type_bold);
		discussionLabelTV = (TextView) rootView.findViewById(R.id.discussionTextLabelTV);
		discussionLabelTV.setTypeface(type_bold);
		titleET = (EditText) rootView.findViewById(R.id.discussionTitleET);
		titleET.setTypeface(type);
		discussionET = (EditText) rootView.findViewById(R.id.discussionTextET);
		discussionET.setTypeface(type);
		submitBtn = (Button) rootView.findViewById(R.id.submitDiscussionBtn);
		submitBtn.setTypeface(type_bold);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		// Read here and again in onResume, so a login or logout made while this screen was in the
		// background is picked up.
		readCredentials();

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDiscussion();
			}
		});

		return rootView;
	}

	/**
	 * Credentials come from the same preferences file and guest defaults as the other screens.
	 */
	private void readCredentials() {
		sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
		// The guest defaults apply when no login is stored, and the post is still sent with them.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");
	}

	@Override
	public void onResume() {
		super.onResume();
		readCredentials();
		// Assumes the host activity is LandingScreenTemp; any other host throws ClassCastException
		// here.
		LandingScreenTemp landingTemp = (LandingScreenTemp) getActivity();
		landingTemp.toolbarIconsVisibility(false, false, false, true);
		landingTemp.changeToolBarTitle("Create Discussion");
		// Pushed screen: the drawer fragment underneath restores the burger and the drawer.
		LandingScreenTemp.IS_BACK_FROM_LEVEL2 = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) may interrupt the request thread; onPostExecute then does not run, so no
		// dialog or navigation happens after leaving.
		if (submitDiscussionTask != null)
			submitDiscussionTask.cancel(true);
	}

	/**
	 * Both fields are trimmed; if either is empty a warning is shown and nothing is sent.
	 */
	private void submitDiscussion() {
		String title = titleET.getText().toString().trim();
		String discussion = discussionET.getText().toString().trim();

		// Title is checked first: with "  " as the title and an empty discussion, both trim to "",
		// and the title message is shown.
		if (title.length() == 0 || discussion.length() == 0) {
			String message = title.length() == 0 ? "Please enter the title of the discussion"
					: "Please enter the discussion";
			TextView warningTV = Utils.warningAlertDialog(getActivity(), message);
			warningTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relies on the view's tag holding the Dialog to close.
					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();
				}
			});
			return;
		}

		hideKeyboard();
		// A tap while a post is running is ignored; a finished or cancelled task is simply
		// replaced.
		if (submitDiscussionTask != null && submitDiscussionTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		submitDiscussionTask = new SubmitDiscussionAsynctask(getActivity());
		// Argument order must match doInBackground's indices: data[0] URL, data[1] title, data[2]
		// text.
		submitDiscussionTask.execute(URLS.SUBMIT_DISCUSSION_URL, title, discussion);
	}

	private void hideKeyboard() {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Posts a new discussion. Params: [0] URL, [1] title, [2] discussion text.
	 */
	public class SubmitDiscussionAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute. Every branch of doInBackground
		 * assigns it before returning, so the switch always has a value.
		 */
		protected Constants.ServerResult result;

		public Constants.ServerResult getResult() {
			return result;
		}

		/**
		 * Reset at the start of each run so an earlier response is never parsed again.
		 */
		String JsonResponse = null;
		Context mContext;

		SubmitDiscussionAsynctask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
			submitBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... data) {
			JsonResponse = null;
			// Stays null for no network, timeout, other exceptions and unparsable JSON; only a
			// parsed server reply fills it.
			String resultStr = null;

			// Checked before the request is built, so with no network nothing is sent.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("userName", userName);
				nameValuePairs.put(POST_VALUES.POST_NAME_ACCESS_TOKEN, accessToken);
				nameValuePairs.put(POST_VALUES.POST_NAME_TITLE, data[1]);
				nameValuePairs.put(POST_VALUES.POST_NAME_DISCUSSION, data[2]);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(data[0], nameValuePairs);

				// Only the keys are logged, so the token and the text do not reach the log.
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "SubmitDiscussionAsynctask nameValuePairs: " + nameValuePairs.keySet());

				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "SubmitDiscussionAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return resultStr;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "SubmitDiscussionAsynctask localException: " + localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return resultStr;
				}

				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "SubmitDiscussionAsynctask JsonResponse: " + JsonResponse);
					parser.parserResponseHeader();
					// An error code of 1 means success. The server's message is used both ways: as
					// ResultScreen text on success, as dialog text on failure.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						resultStr = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "SubmitDiscussionAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						resultStr = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "SubmitDiscussionAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return resultStr;
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread in place of onPostExecute and undoes what onPreExecute did.
			super.onCancelled();
			progressLayout.setVisibility(View.GONE);
			submitBtn.setEnabled(true);
		}

		@Override
		protected void onPostExecute(String resultStr) {
			progressLayout.setVisibility(View.GONE);
			submitBtn.setEnabled(true);
			// Progress and button are reset first, because the views still exist even when the
			// fragment has been detached and getActivity() returns null.
			if (getActivity() == null)
				return;

			switch (getResult()) {
			case SUCCESS:
				// The form is cleared so coming back to this screen cannot post it twice.
				titleET.setText("");
				discussionET.setText("");
				// Passes the server's message and DISCUSSION_LIST_POS, so ResultScreen leads back
				// to the discussion list.
				Activity_Start.resultScreen(getActivity(), resultStr, DISCUSSION_LIST_POS);
				break;
			case NO_NETWORK_CONNECTION:
				showDismissDialog(Constants.NO_NETWORK_CONNECTION);
				break;
			case SERVER_CONNECTION_ERROR:
				showDismissDialog(Constants.SERVER_CONNECTION_ERROR);
				break;
			case PHP_ERROR:
				// An invalid token logs the user out right away, before the message is shown.
				if (resultStr != null && resultStr.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}
				showDismissDialog(resultStr);
				break;
			case TIME_OUT_ERROR:
				showDismissDialog(Constants.TIME_OUT_ERROR);
				break;
			default:
				break;
			}
		}

		private void showDismissDialog(String message) {
			// Uses the activity given at construction, not getActivity(), to build the dialog.
			TextView alertTV = Utils.warningAlertDialog(mContext, message);
			alertTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close the dialog when okay is clicked
					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();
				}
			});
		}
	}
}
