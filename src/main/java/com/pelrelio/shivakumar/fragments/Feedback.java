/*
 * Lets the user type feedback and sends it through an installed e-mail app. onCreateView records
 * an analytics screen view, loads the Lato fonts from assets and applies them to the info text,
 * input and send button. It also wires the button to sendFeedback, which checks the text, builds
 * the mail intent and reports when no app can take it. onResume tells the LandingScreenTemp host
 * which toolbar icons, drawer item and title to show. It also restores the burger menu and drawer
 * when the user has just come back from a deeper screen or a notification.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Drawer "Feedback" screen. There is no feedback endpoint, so the message is handed to an e-mail
 * app addressed to Constants.FEEDBACK_EMAIL.
 */
public class Feedback extends Fragment {
	Typeface type, type_bold;
	EditText feedbackET;
	Button sendBtn;
	TextView feedbackInfoTV;

	public Feedback() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feedback, container, false);

		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST + " Feedback");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - Feedback");

		// Both typefaces are read from assets again on every view creation before being applied to
		// the widgets below.
		type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

		feedbackInfoTV = (TextView) rootView.findViewById(R.id.feedbackInfoTV);
		feedbackInfoTV.setTypeface(type);
		feedbackET = (EditText) rootView.findViewById(R.id.feedbackET);
		feedbackET.setTypeface(type);
		sendBtn = (Button) rootView.findViewById(R.id.feedbackSendBtn);
		sendBtn.setTypeface(type_bold);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast needs the host activity to be LandingScreenTemp; any other host throws
		// ClassCastException here.
		LandingScreenTemp landing = (LandingScreenTemp) getActivity();
		// Same icons as the other drawer screens; the move-to-top icon must be off here because
		// LandingScreenTemp casts the container's fragment to the news list when it is tapped.
		landing.toolbarIconsVisibility(true, false, false, true);
		landing.setDRAWER_POSITION(R.id.nav_feedback);
		landing.changeToolBarTitle("Feedback");
		// Both static flags are cleared together, so the burger reset and drawer unlock run once
		// per return and not on every resume.
		if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
			LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
			LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
			landing.changeBurgerMenu(1.0F, 0);
			landing.unlockDrawer();
		}
	}

	/**
	 * An empty (trimmed) message shows a warning. Otherwise a mailto: intent with the subject
	 * "Feedback" and the text goes through a chooser; if no app can send mail, a toast says so.
	 */
	private void sendFeedback() {
		// After trimming, a message made only of spaces or newlines counts as empty, and the
		// trimmed text is what gets sent.
		String message = feedbackET.getText().toString().trim();
		if (message.length() == 0) {
			TextView warningTV = Utils.warningAlertDialog(getActivity(), "Please enter your feedback");
			// The listener relies on the returned view's tag being its Dialog, which it casts and
			// dismisses on tap.
			warningTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();
				}
			});
			return;
		}

		// ACTION_SENDTO with a mailto: URI matches only apps that handle mailto. EXTRA_EMAIL
		// repeats the address for apps that read the extra instead of the URI.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.FEEDBACK_EMAIL));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.FEEDBACK_EMAIL});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		// resolveActivity returns null when no installed app handles the intent, so the user gets
		// a toast instead of a chooser.
		if (emailIntent.resolveActivity(getActivity().getPackageManager()) == null) {
			Toast.makeText(getActivity(), "No e-mail app found to send the feedback", Toast.LENGTH_SHORT).show();
			return;
		}
		// If the launch still finds no activity, the catch shows the same toast instead of letting
		// the exception end the app.
		try {
			startActivity(Intent.createChooser(emailIntent, "Send feedback via"));
		} catch (ActivityNotFoundException e) {
			if (Constants.SHOW_LOG)
				Log.e(Constants.TAG, "Feedback: no activity for the mail intent " + e.getMessage());
			Toast.makeText(getActivity(), "No e-mail app found to send the feedback", Toast.LENGTH_SHORT).show();
		}
	}
}
