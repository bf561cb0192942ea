/*
 * Takes sign-up details from the starting Intent, obtains a messaging token for the app's sender
 * id, and posts both to the registration URL. The network work runs in SignUpAsynctask, and its
 * get() keeps this worker thread waiting until the request finishes. Outcomes are reported by a
 * local broadcast with action "registrationCompleteDKShivakumar", whose resultCode extra means: 0
 * no connection, 1 network or parse failure, 2 success, 3 refused by the server.
 */
package com.pelrelio.shivakumar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.iid.InstanceID;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
           // All extras are read as strings, isRegister included. An exception anywhere in this
           // block, including from the token call, ends in the catch.
           String name = intent.getExtras().getString("name");
            String email = intent.getExtras().getString("email");
            String pwd = intent.getExtras().getString("pwd");
            String phoneNo = intent.getExtras().getString("phoneNo");
            String platform = intent.getExtras().getString("platform");
            String isRegister = intent.getExtras().getString("isRegister");

            // getToken does network work and blocks, which is allowed on the IntentService worker
            // thread.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);


            sendRegistrationToServer(pwd, email, name, phoneNo, platform, isRegister, token);


        } catch (Exception e) {
            if (Constants.SHOW_LOG) Log.e(Constants.TAG, "Failed to complete token refresh", e);
            // The waiting registration screen still gets a result: 1, a server connection error.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationCompleteDKShivakumar").putExtra("resultCode", 1));
        }
    }

    /**
     * Argument positions matter: doInBackground reads params[0] as the URL, followed by the
     * password, email, name, phone, platform, isRegister and token in that order. get() returns
     * once doInBackground has finished, but onPostExecute is posted to the main thread and may
     * broadcast after onHandleIntent has returned.
     */
    private void sendRegistrationToServer(String pwd, String email, String name, String phoneNo, String platform, String isRegister, String token) throws Exception {

        new SignUpAsynctask(this).execute(URLS.REGISTER_USER_URL, pwd, email, name, phoneNo, platform, isRegister, token).get();
    }

    public class SignUpAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Outcome code copied into the broadcast: 0 offline, 1 transport or JSON failure, 2
         * accepted, 3 rejected by the server.
         */
        int result ;
        Context mContext ;
        String platform, source, proPic,email,fullName,phoneNo,isRegister,atoken;
        JSONObject jObject;
        String gcmToken = "";

        SignUpAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {

            String sresult = null;

            // Returning here leaves email, fullName and the other fields null, so the broadcast
            // carries only resultCode 0.
            if (Utils.isConnected(mContext) == false) {
                result = 0;
                return sresult;

            }

            // The password is sent as the Utils.md5 hash, not as typed.
            String md5pass = Utils.md5(params[1]);
            email = params[2];
            fullName = params[3];
            proPic = "";
            source = "mobile-android";
            phoneNo = params[4];
            platform = params[5];
            isRegister = params[6];
           gcmToken = params[7];
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("accessToken", "YOUR_GUEST_ACCESS_TOKEN");
            nameValuePairs.put("platform", platform);
            nameValuePairs.put("password", md5pass);
            nameValuePairs.put("email", email);
            nameValuePairs.put("fullName", fullName);
            nameValuePairs.put("phoneNo", phoneNo);
            nameValuePairs.put("source", source);
            nameValuePairs.put("isRegister", isRegister);
            nameValuePairs.put("gcmid",gcmToken);

            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "SignUpAsynctask: nameValuePairs" + nameValuePairs.keySet());

            String JsonResponse = null;

            try {
                JsonResponse = msgPostService.ExecPOSTRequest();
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "SignUpAsynctask: Response received");

            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "SignUpAsynctask : timeOutException");
                result = 1;
                return sresult;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "SignUpAsynctask: localException"+localException.getMessage());
                result = 1;
                return sresult;
            }

            // The header parse decides success: error code 1 means accepted, and only then is
            // accessToken read, so atoken stays null for any other result. A JSONException,
            // including one from a missing accessToken, sets result to 1 and leaves sresult null.
            JsonParser parser = new JsonParser(JsonResponse);
            try {
                parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                if (parser.getErrorCode() == 1) {
                    result = 2;

                  atoken =   jObject.getString("accessToken");

                    sresult = parser.getErrorMessage();
                } else {

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "SignUpAsynctask: Registration Failed");
                    result = 3;
                    sresult = parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "SignUpAsynctask: Couldn't get any data from the url Json Exception msg " + e.getMessage());
                result = 1;
            }

            return sresult;


        }


        /**
         * Runs on the main thread and sends the result through LocalBroadcastManager, so only
         * receivers in this process hear it. sresult holds the server's message, or null when
         * offline or after a transport or JSON failure.
         */
        @Override
        protected void onPostExecute(String sResult) {

            Intent registrationComplete = new Intent("registrationCompleteDKShivakumar");

            registrationComplete.putExtra("sresult", sResult);
            registrationComplete.putExtra("resultCode",result);
            registrationComplete.putExtra("accessToken",atoken);
            registrationComplete.putExtra("fullName",fullName);
            registrationComplete.putExtra("email",email);
            registrationComplete.putExtra("platform",platform);
            registrationComplete.putExtra("source",source);


            LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
        }
    }
}
