/*
 * Runs one login or guest push registration per intent on the service's worker thread. It reads
 * credentials and a platform code from the intent extras, gets a GCM token for the app's sender
 * id, and passes both to one of three AsyncTask classes that POST them to the app server. Each
 * call blocks the worker through get() until the background work is done. The result goes out as a
 * local broadcast with action "emailLoginCompleteSampleApp" and an int resultCode: 0 means
 * offline, 1 an error, 3 a server refusal, 2 a login success, 200 a guest success and 10 a social
 * timeout.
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

/**
 * IntentService handles intents one at a time on a single worker thread, so this service has at
 * most one login request in flight at once.
 */
public class LoginIntentService extends IntentService {

    private static final String TAG = "LoginIntentService";

    public LoginIntentService() {
        // The name passed to super names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getExtras() returns null when the intent has no extras. The NullPointerException
            // from the next call lands in the catch below and becomes a resultCode 1 broadcast.
            String email =intent.getExtras().getString("email");
            String fullName=intent.getExtras().getString("fullName");
            String pwd = intent.getExtras().getString("pwd");
            String jsonResponse = intent.getExtras().getString("jsonResponse");
            // getInt returns 0 when the key is absent, so an intent without platformCode takes the
            // code 0 branch with whatever jsonResponse it carries.
            int platformCode = intent.getExtras().getInt("platformCode");
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken may block on the network and may throw; a failure skips every branch below
            // and reaches the catch.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            // Codes 0 to 3 choose the Facebook, Google, email and guest paths. Any other value
            // sends no request and no broadcast.
            if(platformCode ==0) {
                sendFBRegistrationToServer(token, jsonResponse, platformCode);
            }else if(platformCode ==1){
                sendGoogleRegistrationToServer(token,fullName,email,platformCode);
            }else if(platformCode == 2){
                // The email path sends a fixed literal as the access token rather than a value
                // from the intent.
                sendEmailRegistrationToServer(token,email,pwd,"GUEST_ACCESS_TOKEN_PLACEHOLDER");
            }else if(platformCode == 3){
                // The guest path passes "GUEST" as the user name and the fixed literal in the
                // password slot.
                sendGcmRegistrationToServer(token, "GUEST", "GUEST_ACCESS_TOKEN_PLACEHOLDER");

            }
        } catch (Exception e) {
            if (Constants.SHOW_LOG){
                Log.e(Constants.TAG, "Failed to complete token refresh"+e.getMessage());
            }
            // The waiting login screen still gets a result: 1, a server connection error.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("emailLoginCompleteSampleApp").putExtra("resultCode", 1));
        }
    }

    /**
     * Sends the login together with the GCM token to the app server.
     */
    private void sendEmailRegistrationToServer(String token, String email, String pwd, String accessToken) throws Exception {
        // The positional arguments must match LoginAsynctask.doInBackground: 0 URL, 1 user name, 2
        // password, 3 access token, 4 GCM token. get() waits for doInBackground, and its
        // InterruptedException or ExecutionException propagates to the catch in onHandleIntent.
        new LoginAsynctask(this).execute(URLS.LOGIN_URL,email,pwd,accessToken,token).get();
    }

    private void sendFBRegistrationToServer(String token, String resultJson, int platformCode) throws Exception {
        // The five slots match SocialLoginAsynctask: URL, the Facebook response JSON, the GCM
        // token, and two empty strings, because for code 0 the task reads name and email from the
        // JSON instead.
        new SocialLoginAsynctask(this, platformCode).execute(URLS.SOCIAL_MEDIA_LOGIN_URL,resultJson,token,"","").get();
    }

    private void sendGoogleRegistrationToServer(String token,String fullName, String email, int platformCode) throws Exception{
        // Slot 1 is empty because the Google path reads name and email from slots 3 and 4; that
        // empty string is still posted as userName.
        new SocialLoginAsynctask(this, platformCode).execute(URLS.SOCIAL_MEDIA_LOGIN_URL,"",token,fullName,email).get();
    }

    private void sendGcmRegistrationToServer(String token, String userName, String pwd) throws Exception{
        // The slots are URL, user name, password and GCM token, and GuestGcmAsynctask reads only
        // indices 0 to 3.
        new GuestGcmAsynctask(this).execute(URLS.GCM_REGISTRATION_URL,userName,pwd,token).get();
    }

    /**
     * It is an inner class so that onPostExecute can use LoginIntentService.this for the
     * broadcast. Fields written in doInBackground are read in onPostExecute, which AsyncTask runs
     * after the background work finishes.
     */
    public class SocialLoginAsynctask extends AsyncTask<String,Void,String>{
        Context mContext;
        int result, platformCode;
        /**
         * Because of these empty-string defaults, failure broadcasts carry "" for these fields.
         * phoneNo and isPhoneVerified stay null unless a success sets them.
         */
        String atoken="", fullName="", email="", proPic="",platform="", source="mobile-android", userId="", phoneNo, isPhoneVerified;
        JSONObject jObject;
        /**
         * This is a boxed Boolean, so it stays null unless a successful response sets it.
         */
        Boolean userExists;
        SocialLoginAsynctask(Context mContext, int platformCode){
            this.mContext = mContext;
            this.platformCode = platformCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, the task returns result 0 before any parsing or request.
            if(!Utils.isConnected(mContext)){
                result = 0;
                return null;
            }
            if(platformCode == 0) {
                try {
                    // For Facebook, params[1] is the raw response JSON. A missing "name" or
                    // "email" key throws JSONException and ends the task with result 1 and no
                    // request.
                    JSONObject jsonObject = new JSONObject(params[1]);
                    fullName = jsonObject.getString("name");
                    email = jsonObject.getString("email");
                    atoken = "GUEST_ACCESS_TOKEN_PLACEHOLDER";
                    platform = "Facebook";
                }catch (JSONException e){
                    result = 1;
                    return null;
                }
            }else if(platformCode == 1){
                // The Google values are taken straight from slots 3 and 4 with no checks.
                fullName = params[3];
                email = params[4];
                atoken = "GUEST_ACCESS_TOKEN_PLACEHOLDER";
                platform = "Google";
            }

            // For a platformCode other than 0 or 1, email, fullName and platform stay empty and
            // the post still goes out.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // userName is params[1] as passed: the whole Facebook JSON for code 0, or an empty
            // string for code 1.
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("gcmid", params[2]);
            nameValuePairs.put("email",email);
            nameValuePairs.put("fullName",fullName);
            nameValuePairs.put("source",source);
            nameValuePairs.put("platform",platform);
            nameValuePairs.put("accessToken", atoken);

            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG) {
                // Only the key set is logged, so the values stay out of the log.
                Log.e(Constants.TAG, "SocialLoginAsynctask nameValuePairs: " + nameValuePairs.keySet());
            }

            String JsonResponse = null;
            // Http Post Call
            try {
                // The SocketTimeoutException catch must come before the general one, since Java
                // rejects the reverse order. This lets a timeout get its own code 10 instead of 1.
                JsonResponse = msgPostService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SocialLoginAsynctask : timeOutException");
                }
                result = 10;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SocialLoginAsynctask localException: " + localException.getMessage());
                }
                result = 1;
                return null;
            }

            JsonParser Parser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SocialLoginAsynctask JsonResponse: " + JsonResponse);
                }
                // A code of 1 from the parsed header is treated as success here.
                Parser.parserResponseHeader();
                // Malformed response text throws JSONException here, which the catch below turns
                // into result 1.
                jObject = new JSONObject(JsonResponse);
                if (Parser.getErrorCode() == 1) {
                    result = 2;
                    // Every key is required. A missing one throws, result is overwritten from 2 to
                    // 1, and fields already copied keep their new values and are still broadcast.
                    atoken = jObject.getString("accessToken");
                    fullName = jObject.getString("fullName");
                    email = jObject.getString("email");
                    proPic = jObject.getString("profilePic");
                    platform = jObject.getString("platform");
                    userId = jObject.getString("userId");
                    isPhoneVerified = jObject.getString("isPhoneVerified");
                    phoneNo = jObject.getString("phoneNo");
                    userExists = jObject.getBoolean("userExists");
                    // On success, the server's message text becomes sresult.
                    return Parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "SocialLoginAsynctask: Login Failed");
                    }
                    // A refusal keeps the request-time values. For Google, for example, it
                    // broadcasts the fullName and email from the intent along with the server's
                    // message.
                    result = 3;
                    return Parser.getErrorMessage();
                }


            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "SocialLoginAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
                }
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Every path, including offline and error cases, broadcasts this intent, so receivers
            // must check resultCode before using the other extras.
            Intent registrationComplete = new Intent("emailLoginCompleteSampleApp");
            registrationComplete.putExtra("sresult", sresult);
            registrationComplete.putExtra("resultCode", result);
            registrationComplete.putExtra("atoken", atoken);
            registrationComplete.putExtra("fullName", fullName);
            registrationComplete.putExtra("email", email);
            registrationComplete.putExtra("proPic", proPic);
            registrationComplete.putExtra("platform", platform);
            registrationComplete.putExtra("userId", userId);
            registrationComplete.putExtra("phoneNo", phoneNo);
            registrationComplete.putExtra("isPhoneVerified", isPhoneVerified);
            registrationComplete.putExtra("userExists",userExists);
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Email login. It follows the same flow and result codes as SocialLoginAsynctask, except that
     * a timeout gives 1 rather than 10 and userExists is neither read nor sent.
     */
    public class LoginAsynctask extends AsyncTask<String,Void,String>{
        Context mContext;
        int result;
        String userId, phoneNo, isPhoneVerified,
                atoken="", fullName="", email="", proPic="",platform="";
        JSONObject jObject;
        LoginAsynctask(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if(!Utils.isConnected(mContext)){
                result = 0;
                return null;
            }
            // The password is MD5-hashed, and only the hash is posted.
            String md5pass = Utils.md5(params[2]);

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("password", md5pass);
            // params[3] is the fixed literal passed in by sendEmailRegistrationToServer.
            nameValuePairs.put("accessToken", params[3]);
            nameValuePairs.put("gcmid", params[4]);

            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "LoginAsynctask nameValuePairs: " + nameValuePairs.keySet());
            }

            String JsonResponse = null;
            // Http Post Call
            try {
                JsonResponse = msgPostService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "LoginAsynctask : timeOutException");
                }
                // Here a timeout and any other failure both map to result 1.
                result = 1;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "LoginAsynctask localException: " + localException.getMessage());
                }
                result = 1;
                return null;
            }

            JsonParser Parser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "LoginAsynctask JsonResponse: " + JsonResponse);
                }
                Parser.parserResponseHeader();
                jObject = new JSONObject(JsonResponse);
                // A code of 1 means success; the eight profile keys below are then all required,
                // as in SocialLoginAsynctask.
                if (Parser.getErrorCode() == 1) {
                    result = 2;
                    atoken = jObject.getString("accessToken");
                    fullName = jObject.getString("fullName");
                    email = jObject.getString("email");
                    proPic = jObject.getString("profilePic");
                    platform = jObject.getString("platform");
                    userId = jObject.getString("userId");
                    isPhoneVerified = jObject.getString("isPhoneVerified");
                    phoneNo = jObject.getString("phoneNo");
                    return Parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "LoginAsynctask: Login Failed");
                    }
                    result = 3;
                    return Parser.getErrorMessage();
                }


            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "LoginAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
                }
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sresult) {
            // It uses the same action string as the other tasks, so one receiver handles every
            // login path.
            Intent registrationComplete = new Intent("emailLoginCompleteSampleApp");
            registrationComplete.putExtra("sresult", sresult);
            registrationComplete.putExtra("resultCode", result);
            registrationComplete.putExtra("atoken", atoken);
            registrationComplete.putExtra("fullName", fullName);
            registrationComplete.putExtra("email", email);
            registrationComplete.putExtra("proPic", proPic);
            registrationComplete.putExtra("platform", platform);
            registrationComplete.putExtra("userId", userId);
            registrationComplete.putExtra("phoneNo", phoneNo);
            registrationComplete.putExtra("isPhoneVerified", isPhoneVerified);
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Registers the GCM token for the guest user. Success is reported as 200, and no profile
     * fields are read from the response or broadcast.
     */
    public class GuestGcmAsynctask extends AsyncTask<String,Void,String>{
        Context mContext;
        int result;
        String userId, isMsgEnabled, isPhoneVerified, phoneNo, referralCode,
                atoken="", fullName="", email="", proPic="", platform="";
        JSONObject jObject;
        GuestGcmAsynctask(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if(!Utils.isConnected(mContext)){
                result = 0;
                return null;
            }
            // params[2] is posted hashed as password and unhashed as accessToken.
            String md5pass = Utils.md5(params[2]);

            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", params[1]);
            nameValuePairs.put("password", md5pass);
            nameValuePairs.put("accessToken", params[2]);
            nameValuePairs.put("gcmid", params[3]);


            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG) {
                Log.e(Constants.TAG, "GuestGcmAsynctask nameValuePairs: " + nameValuePairs.keySet());
            }

            String JsonResponse = null;
            // Http Post Call
            try {
                JsonResponse = msgPostService.ExecPOSTRequest();
            } catch (SocketTimeoutException timeOutException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GuestGcmAsynctask : timeOutException");
                }
                result = 1;
                return null;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GuestGcmAsynctask localException: " + localException.getMessage());
                }
                result = 1;
                return null;
            }

            JsonParser Parser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GuestGcmAsynctask JsonResponse: " + JsonResponse);
                }
                Parser.parserResponseHeader();
                // Parsing the text here makes malformed responses end in result 1 through the
                // catch.
                jObject = new JSONObject(JsonResponse);
                if (Parser.getErrorCode() == 1) {
                    // Success is 200 here, not 2, so a receiver that checks for 2 does not treat
                    // guest registration as a user login.
                    result = 200;
                    return Parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GuestGcmAsynctask: Login Failed");
                    }
                    result = 3;
                    return Parser.getErrorMessage();
                }


            } catch (JSONException e) {
                if (Constants.SHOW_LOG) {
                    Log.e(Constants.TAG, "GuestGcmAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
                }
                result = 1;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String sresult) {
            Intent registrationComplete = new Intent("emailLoginCompleteSampleApp");
            registrationComplete.putExtra("sresult", sresult);
            registrationComplete.putExtra("resultCode", result);
            // Only sresult and resultCode are sent; a receiver reading profile extras gets nothing
            // for them.
            LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
        }
    }
}
