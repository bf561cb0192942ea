/*
 * Collects credentials and starts a login. The buttons build LoginIntentService intents that carry
 * a platform code plus credentials, and startLoginService shows the progress overlay. The receiver
 * registered in onCreateView hides the overlay and maps the service's resultCode either to saving
 * the session and opening the dashboard, or to a warning dialog. Facebook and Google first open
 * SignInActivity, and onActivityResult forwards the returned name and email to the service. Forgot
 * password runs ForgotPwdAsynctask, which shares the same overlay and dialog; onPause cancels that
 * task.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.pelrelio.shivakumar.LoginIntentService;
import com.pelrelio.shivakumar.R;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import signin.SignInActivity;

/**
 * Login screen shown inside LandingScreenTemp (DRAWER_POSITION R.id.loginFragmentLayout). Email,
 * guest, Facebook and Google logins all go through LoginIntentService, whose result comes back as
 * the local broadcast "emailLoginCompleteSampleApp"; forgot password posts from here.
 */
public class LoginFragment extends Fragment {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell which provider
     * the returned name and email belong to.
     */
    public static final int REQUEST_CODE_FACEBOOK = 0x21;
    public static final int REQUEST_CODE_GOOGLE = 0x22;

    // LoginIntentService platform codes.
    private static final int PLATFORM_FACEBOOK = 0;
    private static final int PLATFORM_GOOGLE = 1;
    private static final int PLATFORM_EMAIL = 2;
    private static final int PLATFORM_GUEST = 3;

    EditText emailEditText, pwdEditText;
    TextView headerTV, emailTV, pwdTV, forgotPwdTV, orTV, registerTV, progressTV;
    Button loginBtn, guestBtn, fbLoginBtn, googleLoginBtn;
    RelativeLayout progressLayout;
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    int displayPos;
    /**
     * Holds the most recent reset task so onPause can cancel it while it is still running.
     */
    ForgotPwdAsynctask forgotPwdTask;

    /**
     * Created in onCreateView and unregistered in onDestroyView; the two must stay paired so every
     * registration is removed.
     */
    private BroadcastReceiver mLoginBroadcastReceiver;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);

        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " LoginFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - LoginFragment");

        if (getArguments() != null)
            displayPos = getArguments().getInt("displayPos");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        // The same preferences file that saveLogin and the guest result write the session into.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);

        // Must run after both typefaces are loaded, since it applies them, and before the
        // listeners below use the widget fields.
        findViewById(rootView);
        progressTV.setText(Constants.PD_LOADING);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces count as part of it,
                // while the email is trimmed before checking.
                String pwd = pwdEditText.getText().toString();

                // Nothing is sent until both fields pass.
                if (email.length() == 0) {
                    showWarning("Please enter email id");
                } else if (!Utils.isEmailValid(email)) {
                    showWarning("Please enter valid email address");
                } else if (pwd.length() == 0) {
                    showWarning("Please enter password");
                } else if (!Utils.isConnected(getActivity())) {
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                } else {
                    hideKeyboard();
                    Intent intent = loginServiceIntent(PLATFORM_EMAIL);
                    intent.putExtra("email", email);
                    intent.putExtra("pwd", pwd);
                    startLoginService(intent);
                }
            }
        });

        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A guest login sends only the platform code, with no credentials.
                startLoginService(loginServiceIntent(PLATFORM_GUEST));
            }
        });

        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No overlay is shown yet; it appears only when onActivityResult starts the
                // service with the returned details.
                startSignIn("Facebook", REQUEST_CODE_FACEBOOK);
            }
        });

        googleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn("Google", REQUEST_CODE_GOOGLE);
            }
        });

        forgotPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                // A reset needs a well-formed address in the email field and ignores the password
                // field. For example, "abc" or an empty field shows the warning and sends nothing.
                if (email.length() == 0 || !Utils.isEmailValid(email)) {
                    showWarning("Please enter your registered email id to reset the password");
                } else {
                    hideKeyboard();
                    // Each tap makes a new task, and the field keeps only the latest, so onPause
                    // cancels only that one.
                    forgotPwdTask = new ForgotPwdAsynctask(getActivity());
                    // params[0] is the URL and params[1] the email, the order doInBackground reads
                    // them in.
                    forgotPwdTask.execute(URLS.FORGOT_PWD_URL, email);
                }
            }
        });

        registerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Start.registration(getActivity(), 1);
            }
        });

        mLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bundle.getInt gives 0 for an absent key, which is handled as no network.
                int resultCode = intent.getIntExtra("resultCode", 0);
                String sresult = intent.getStringExtra("sresult");

                // The overlay is hidden for every result, including unknown codes that fall
                // through to default.
                progressLayout.setVisibility(View.GONE);

                // 2: email or social login succeeded; 200: guest registration succeeded;
                // 3: the server refused (its message in "sresult"); 0: no network;
                // 10: social login timed out; 1: any other failure.
                switch (resultCode) {
                    case 2:
                        // saveLogin uses commit(), so the session is written before the dashboard
                        // activity starts.
                        saveLogin(intent);
                        Activity_Start.dashboard(getActivity(), 1);
                        break;
                    case 200:
                        // A guest success stores only isDashboardShown; loggedIn and the user
                        // fields keep their previous values.
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("isDashboardShown", true);
                        editor.commit();
                        Activity_Start.dashboard(getActivity(), 1);
                        break;
                    case 3:
                        // Falls back to the generic server message when the service sent no text
                        // with the refusal.
                        showWarning(sresult != null ? sresult : Constants.SERVER_CONNECTION_ERROR);
                        break;
                    case 0:
                        showWarning(Constants.NO_NETWORK_CONNECTION);
                        break;
                    case 10:
                        showWarning(Constants.TIME_OUT_ERROR);
                        break;
                    case 1:
                        showWarning(Constants.SERVER_CONNECTION_ERROR);
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered for the view's whole life, so a result that arrives while the app is in the
        // background is still handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReceiver,
                new IntentFilter("emailLoginCompleteSampleApp"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreenTemp landing = (LandingScreenTemp) getActivity();
        landing.changeToolBarTitle("Login");
        landing.toolbarIconsVisibility(false, false, false, true);
        landing.setDRAWER_POSITION(R.id.loginFragmentLayout);
        // Clearing both static flags makes the drawer restore run once per return from a deeper
        // screen or a notification.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            landing.changeBurgerMenu(1.0F, 0.0F);
            landing.unlockDrawer();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the receiver with the view means a result that arrives later does not touch the
        // destroyed progressLayout.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (forgotPwdTask != null) {
            // cancel(true) may also interrupt the worker thread, and a cancelled AsyncTask never
            // runs onPostExecute, so the overlay is hidden right below instead.
            forgotPwdTask.cancel(true);
        }
        // This also hides the overlay for a pending login service; the receiver hides it again if
        // the result arrives later.
        progressLayout.setVisibility(View.GONE);
        super.onPause();
    }

    /** Result of the sign-in stand-in: "name" and "email" on RESULT_OK. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in, or one that returns no data, is ignored, and no service is started.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        String name = data.getStringExtra("name");
        String email = data.getStringExtra("email");
        if (requestCode == REQUEST_CODE_FACEBOOK) {
            // Facebook details reach the service as one JSON string under "jsonResponse", while
            // Google sends separate "fullName" and "email" extras.
            JSONObject fbJson = new JSONObject();
            try {
                fbJson.put("name", name);
                fbJson.put("email", email);
            } catch (JSONException e) {
                // JSONObject.put declares JSONException, so a failure here shows the generic
                // server error and nothing is sent.
                showWarning(Constants.SERVER_CONNECTION_ERROR);
                return;
            }
            Intent intent = loginServiceIntent(PLATFORM_FACEBOOK);
            intent.putExtra("jsonResponse", fbJson.toString());
            startLoginService(intent);
        } else if (requestCode == REQUEST_CODE_GOOGLE) {
            Intent intent = loginServiceIntent(PLATFORM_GOOGLE);
            intent.putExtra("fullName", name);
            intent.putExtra("email", email);
            startLoginService(intent);
        }
    }

    /**
     * Binds every widget field and sets its regular or bold typeface, so type and type_bold must
     * be loaded before this is called.
     */
    public void findViewById(View rootView) {
        headerTV = (TextView) rootView.findViewById(R.id.loginHeaderTV);
        headerTV.setTypeface(type_bold);
        emailTV = (TextView) rootView.findViewById(R.id.loginEmailTV);
        emailTV.setTypeface(type);
        emailEditText = (EditText) rootView.findViewById(R.id.emailET);
        emailEditText.setTypeface(type);
        pwdTV = (TextView) rootView.findViewById(R.id.loginPwdTV);
        pwdTV.setTypeface(type);
        pwdEditText = (EditText) rootView.findViewById(R.id.passwordET);
        pwdEditText.setTypeface(type);
        forgotPwdTV = (TextView) rootView.findViewById(R.id.forgotPwdTV);
        forgotPwdTV.setTypeface(type);
        loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
        loginBtn.setTypeface(type_bold);
        guestBtn = (Button) rootView.findViewById(R.id.guestBtn);
        guestBtn.setTypeface(type_bold);
        orTV = (TextView) rootView.findViewById(R.id.loginOrTV);
        orTV.setTypeface(type);
        fbLoginBtn = (Button) rootView.findViewById(R.id.fbLoginBtn);
        fbLoginBtn.setTypeface(type_bold);
        googleLoginBtn = (Button) rootView.findViewById(R.id.googleLoginBtn);
        googleLoginBtn.setTypeface(type_bold);
        registerTV = (TextView) rootView.findViewById(R.id.registerTV);
        registerTV.setTypeface(type_bold);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
    }

    /**
     * Every service start in this class goes through here, so "platformCode" is always set;
     * callers add the extras for their platform.
     */
    private Intent loginServiceIntent(int platformCode) {
        Intent intent = new Intent(getActivity(), LoginIntentService.class);
        intent.putExtra("platformCode", platformCode);
        return intent;
    }

    /** The overlay is hidden again when the service's broadcast arrives. */
    private void startLoginService(Intent intent) {
        progressLayout.setVisibility(View.VISIBLE);
        // startService returns at once, and the outcome comes back later through the local
        // broadcast.
        getActivity().startService(intent);
    }

    /**
     * The "provider" extra tells SignInActivity which service to use, and the given request code
     * routes its result in onActivityResult.
     */
    private void startSignIn(String provider, int requestCode) {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        intent.putExtra("provider", provider);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the login broadcast's session in the preferences every screen reads. isPhoneVerified
     * arrives as a String but is read with getBoolean, so it is stored as a boolean.
     */
    private void saveLogin(Intent intent) {
        // valueOf turns null extras into empty strings, so no preference is stored as null; the
        // email is written under both "username" and "email".
        String email = valueOf(intent.getStringExtra("email"));
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("accessToken", valueOf(intent.getStringExtra("atoken")));
        editor.putString("fullName", valueOf(intent.getStringExtra("fullName")));
        editor.putString("username", email);
        editor.putString("email", email);
        editor.putString("platform", valueOf(intent.getStringExtra("platform")));
        editor.putString("proPic", valueOf(intent.getStringExtra("proPic")));
        editor.putString("userId", valueOf(intent.getStringExtra("userId")));
        editor.putString("phonenumber", valueOf(intent.getStringExtra("phoneNo")));
        // Boolean.parseBoolean is true only for "true" in any letter case, so "True" stores true
        // while null, "1" or "yes" store false.
        editor.putBoolean("isPhoneVerified", Boolean.parseBoolean(intent.getStringExtra("isPhoneVerified")));
        editor.putBoolean("loggedIn", true);
        editor.putBoolean("isDashboardShown", true);
        // commit() writes synchronously before returning, unlike apply(), which the dashboard
        // start in the receiver relies on.
        editor.commit();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the email field's window token, which hides the keyboard for whichever field of
        // this window has focus.
        inputMethodManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
    }

    /**
     * Relies on the view returned by Utils.warningAlertDialog carrying its Dialog as the tag,
     * which the click casts and dismisses.
     */
    private void showWarning(String message) {
        TextView okayTV = Utils.warningAlertDialog(getActivity(), message);
        okayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the reset request off the main thread. doInBackground sets result and returns the
     * server's message, and onPostExecute reads both on the main thread. As an inner class it uses
     * the fragment's progressLayout and showWarning directly.
     */
    public class ForgotPwdAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        protected Constants.ServerResult result;
        Context mContext;

        ForgotPwdAsynctask(Context context) {
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the overlay is up while the post is
            // in flight.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null on the no-network, timeout, connection and parse-failure paths; only a
            // parsed response sets it.
            String message = null;
            if (!Utils.isConnected(mContext))
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            else {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                // The one email address fills both the "email" and "userName" fields of the post.
                nameValuePairs.put("email", params[1]);
                nameValuePairs.put("userName", params[1]);
                nameValuePairs.put("accessToken", "GUEST_ACCESS_TOKEN_PLACEHOLDER");
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ForgotPwdAsynctask nameValuePairs: " + nameValuePairs.keySet());
                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwdAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return message;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwdAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return message;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwdAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    // An errorCode of 1 maps to SUCCESS and any other value to PHP_ERROR; either
                    // way the server's message is kept for display.
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "ForgotPwdAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                    }
                    message = parser.getErrorMessage();
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ForgotPwdAsynctask JSON EXCEPTION: " + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // The fragment may have been detached while the request ran; without this check
            // getActivity would be null in showWarning.
            if (!isAdded())
                return;
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                // SUCCESS and PHP_ERROR share one branch, so the dialog shows the server's own
                // text whether the reset worked or was refused.
                case PHP_ERROR:
                    showWarning(sresult);
                    break;
                case NO_NETWORK_CONNECTION:
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                    break;
                case TIME_OUT_ERROR:
                    showWarning(Constants.TIME_OUT_ERROR);
                    break;
                case SERVER_CONNECTION_ERROR:
                    showWarning(Constants.SERVER_CONNECTION_ERROR);
                    break;
                default:
                    break;
            }
        }
    }
}
