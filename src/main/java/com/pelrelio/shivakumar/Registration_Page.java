/*
 * Collects a new account's name, email, optional phone and password, checks them on the device,
 * and hands them to RegistrationIntentService. This screen learns the outcome only through a local
 * broadcast it listens for. The register button's click handler validates every field and starts
 * the service only when Google Play services is usable. The receiver then hides the progress
 * overlay and either shows an error dialog or, on success, stores the session in shared
 * preferences and opens the dashboard. The phone number is kept in a field between the click and
 * the broadcast, so the receiver stores whatever was typed at the last submit. The loggedIn flag
 * written here is the one the splash screen later reads to route straight to the dashboard.
 */
package com.pelrelio.shivakumar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Registration_Page extends AppCompatActivity {

    private Toolbar mToolbar;
    EditText emailEditText, pwdEditText, cnfrmPwdEditText, nameEditText;
    TextView emailTV, nameTV, pwdTV, confirmPwdTV, phnTV;
    Typeface type, type_bold;
    Button registerBtn;
    SharedPreferences sharedpreferences;
    String accessToken;
    CheckBox checkBox;
    TextView termsAndConditionTV;
    EditText phoneET;
    RelativeLayout progressLayout;
    TextView progressTV;

    boolean flag = false;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    int activityHandlerCode;
    /**
     * userPhoneNo is written by the register click handler and read by the broadcast receiver, so
     * it carries the submitted phone number across the asynchronous round trip. userName here is
     * only filled from preferences, because the click handler declares its own local of the same
     * name.
     */
    String userName, userPhoneNo;
    int loginPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_page);

        // getExtras returns null when the launching intent carries no extras, so every caller must
        // put activityCode or this line throws.
        activityHandlerCode = getIntent().getExtras().getInt("activityCode");
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST +" Registration_Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.civic.civicnews - Registration_Page");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        // Must run after both typefaces are created above, since it applies them to the labels and
        // fields it looks up.
        activityFindViewById();

        sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        // Falls back to fixed defaults when these keys have not been written yet.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        progressTV.setText(Constants.PD_LOADING);

        termsAndConditionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the terms URL to whatever app handles a view action, leaving this screen
                // on the back stack.
                Intent tnc = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_AND_CONDITIONS_URL));
                startActivity(tnc);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String userName, email, pwd, confirmPwd, platform;

                // Every check below runs even after one fails, so the user sees an error on each
                // bad field at once; checkStatus only records whether any check failed.
                Boolean checkStatus = true;
                userName = nameEditText.getText().toString();
                email = emailEditText.getText().toString();
                userPhoneNo = phoneET.getText().toString();
                pwd = pwdEditText.getText().toString();
                confirmPwd = cnfrmPwdEditText.getText().toString();

                platform = "email";

                // A name shorter than three characters is rejected; the zero-length test is
                // already covered by the less-than-three test.
                if(userName.length() == 0 || userName.length() < 3){
                    nameEditText.setError("Please enter name");
                    checkStatus = false;
                }

                if(email.length() == 0){
                    emailEditText.setError("Please enter email id");
                    checkStatus = false;
                }

                else if (!Utils.isEmailValid(email)) {
                    emailEditText.setError("Please enter valid email address");
                    checkStatus = false;
                }

                // The phone is optional: empty passes, 1 to 9 characters fail, and 10 or more
                // pass. For example "98765" (length 5) is flagged, while an 11-character entry is
                // accepted; only the length is looked at here.
                if(userPhoneNo.length() > 0 && userPhoneNo.length() < 10){
                    phoneET.setError("Please enter 10 digit phone number");
                    checkStatus = false;
                }

                if(pwd.length() == 0 || pwd.length() < 6){
                    pwdEditText.setError("Enter password of min 6 letters");
                    checkStatus = false;
                }

                if(confirmPwd.length() == 0 || confirmPwd.length() < 6){
                    cnfrmPwdEditText.setError("Confirm your password");
                    checkStatus = false;
                }

                // On a mismatch this error replaces any length error just set on the same field,
                // since a field shows one error at a time.
                if(!confirmPwd.equals(pwdEditText.getText().toString())){
                    cnfrmPwdEditText.setError("Password mismatched");
                    checkStatus = false;
                }

                if (!checkBox.isChecked()) {
                    Toast.makeText(Registration_Page.this, "Agree to terms & condition?", Toast.LENGTH_SHORT).show();
                    checkStatus = false;
                }

                // Only when every check passed is the keyboard closed and the service started; a
                // failed Play services check leaves the form as it is, with no progress shown.
                if(checkStatus) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    if (checkPlayServices()) {
                        // The overlay stays up until the receiver below hears back, because the
                        // receiver is the only place that hides it.
                        progressLayout.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(Registration_Page.this, RegistrationIntentService.class);
                        intent.putExtra("name", userName);
                        intent.putExtra("email", email);
                        intent.putExtra("phoneNo", userPhoneNo);
                        intent.putExtra("pwd", pwd);
                        intent.putExtra("platform", platform);
                        intent.putExtra("isRegister", "false");
                        startService(intent);
                    }
                }
            }
        });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String sresult, email, fName, platform, accessToken;
                int resultCode;

                // Bundle.getInt returns 0 for a missing key, so a broadcast without resultCode is
                // treated like the no-network case.
                resultCode = intent.getExtras().getInt("resultCode");
                sresult = intent.getExtras().getString("sresult");
                accessToken = intent.getExtras().getString("accessToken");
                email = intent.getExtras().getString("email");
                fName = intent.getExtras().getString("fullName");
                platform = intent.getExtras().getString("platform");

                // Hidden before branching, so the overlay goes away on every outcome, including
                // codes that fall to default.
                progressLayout.setVisibility(View.GONE);

                switch (resultCode) {

                    case 0:

                        // The returned TextView's tag is expected to hold the dialog, which its
                        // click handler casts and dismisses.
                        TextView textView = Utils.warningAlertDialog(Registration_Page.this, Constants.NO_NETWORK_CONNECTION);

                        textView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Dialog alertDialog = (Dialog) v.getTag();
                                alertDialog.dismiss();

                            }
                        });


                        break;

                    case 1:

                        TextView textView1 = Utils.warningAlertDialog(Registration_Page.this, Constants.SERVER_CONNECTION_ERROR);

                        textView1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Dialog alertDialog = (Dialog) v.getTag();
                                alertDialog.dismiss();

                            }
                        });

                        break;

                    case 2:
                        // On success the session is saved with the phone number kept from the last
                        // submit, not one from the broadcast, and this screen then closes.
                        updatePreferences(fName, email, platform, accessToken, userPhoneNo);
                        break;

                    case 3:

                        // Code 3 shows the server's own message from sresult instead of a fixed
                        // text.
                        TextView textView3 = Utils.warningAlertDialog(Registration_Page.this, sresult);

                        textView3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Dialog alertDialog = (Dialog) v.getTag();
                                alertDialog.dismiss();

                            }
                        });

                        break;

                    default:

                        break;
                }
            }

        };
        // Registered for the screen's whole life, so a result that arrives while it is in the
        // background is still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationCompleteDKShivakumar"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen and returns to whatever launched
            // it.
            case android.R.id.home:
                finish();
                returnFlag = true;
                break;

            default:
                returnFlag = super.onOptionsItemSelected(item);
                break;
        }
        return returnFlag;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate; after this, broadcasts for that
        // action no longer reach this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Looks up every form view and applies the regular face to labels and inputs and the bold face
     * to the terms link and the register button; the progress overlay itself gets no face.
     */
    public void activityFindViewById() {

        nameTV = (TextView) findViewById(R.id.nameTV);
        nameTV.setTypeface(type);
        nameEditText = (EditText) findViewById(R.id.nameET);
        nameEditText.setTypeface(type);

        emailTV = (TextView) findViewById(R.id.emailTV);
        emailTV.setTypeface(type);
        emailEditText = (EditText) findViewById(R.id.rEmailIdET);
        emailEditText.setTypeface(type);

        phnTV = (TextView) findViewById(R.id.phnTV);
        phnTV.setTypeface(type);
        phoneET = (EditText) findViewById(R.id.phoneET);
        phoneET.setTypeface(type);

        pwdTV = (TextView) findViewById(R.id.pwdTV);
        pwdTV.setTypeface(type);
        pwdEditText = (EditText) findViewById(R.id.pwdEText);
        pwdEditText.setTypeface(type);

        confirmPwdTV = (TextView) findViewById(R.id.confirmPwdTV);
        confirmPwdTV.setTypeface(type);
        cnfrmPwdEditText = (EditText) findViewById(R.id.confirmPwdEText);
        cnfrmPwdEditText.setTypeface(type);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setTypeface(type);

        termsAndConditionTV = (TextView) findViewById(R.id.termsAndConditionTV);
        termsAndConditionTV.setTypeface(type_bold);

        registerBtn = (Button) findViewById(R.id.registerButton);
        registerBtn.setTypeface(type_bold);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        progressTV = (TextView) findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
    }

    /**
     * Overwrites the stored session: the email serves as both username and email, the profile
     * picture is cleared, loggedIn is set to true and phone verification is reset to false. apply
     * writes to disk in the background, but reads through SharedPreferences see the new values at
     * once, so the dashboard opened next (at position 1) can rely on them.
     */
    public void updatePreferences( String fullName, String emailId, String platForm, String accessToken, String userPhoneNo){

        sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString("accessToken", accessToken);
        editor.putString("fullName", fullName);
        editor.putString("username", emailId);
        editor.putString("email", emailId);
        editor.putString("platform", platForm);
        editor.putString("proPic", "");
        editor.putBoolean("loggedIn", true);
        editor.putString("phonenumber", userPhoneNo);
        editor.putBoolean("isPhoneVerified", false);
        editor.apply();

        Activity_Start.dashboard(Registration_Page.this, 1);

        finish();

    }

    /**
     * Returns true only when Play services is usable. Otherwise it returns false after either
     * showing Google's resolution dialog for errors the user can fix, or, when the device cannot
     * be fixed, logging and closing this screen.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(Constants.TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

}
