/*
 * Shows the videos for the leader whose id arrives in the "leaderId" argument. onCreateView reads
 * the stored credentials, attaches a VideosRecyclerAdapter to the RecyclerView and starts
 * GetVideoListAsynctask. The task POSTs the user name, access token and leader id off the main
 * thread, fills arrItems and records the outcome as a Constants.ServerResult. onPostExecute hides
 * the progress panel and then shows the list, a "No Videos found" text or a warning dialog.
 * onDestroyView cancels the running task.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.adapter.VideosRecyclerAdapter;
import com.pelrelio.shivakumar.bean.VideoItem;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment {
    RecyclerView videoList;
    RelativeLayout progressLayout;
    TextView progressTV;
    Typeface type, type_bold;
    SharedPreferences sharedpreferences;
    /**
     * accessToken and userName come from shared preferences and leaderId from the arguments; all
     * three are sent as form fields of the request.
     */
    String accessToken, userName,leaderId;

    /**
     * Belongs to the fragment, not the view, so it outlives onDestroyView; the task empties and
     * refills it off the main thread and passes it to adapter.changeData on success.
     */
    ArrayList<VideoItem> arrItems = new ArrayList<VideoItem>();
    VideosRecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    TextView noNewsTV;
    /**
     * Kept in a field so that onDestroyView can cancel the same task that onCreateView started.
     */
    GetVideoListAsynctask getVideoListTask;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recyclerview_layout,container, false);

        // The fragment must be created with an arguments bundle; if getArguments() returned null
        // this line would throw a NullPointerException.
        leaderId = getArguments().getString("leaderId");

        // A new tracker is built and a screen-view hit sent each time the view is created,
        // including when it is re-created from the back stack.
        Tracker t= GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " DKSVideos");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.fragments - DKSVideos");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        videoList= (RecyclerView) rootView.findViewById(R.id.newsList);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noNewsTV = (TextView)rootView.findViewById(R.id.noNewsTV);
        noNewsTV.setTypeface(type);
        // When no login is stored, the guest fallbacks below are what the server receives.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        accessToken = (sharedpreferences.getString("accessToken", "GUEST9087654312"));
        userName = (sharedpreferences.getString("username", "GUEST"));

        handler = new Handler();
        // Emptied so that a re-created view does not start with the rows from the previous load
        // before the new adapter is built over the list.
        arrItems.clear();
        // The adapter keeps its own copy of this list; the task's rows reach it through
        // changeData on the main thread.
        adapter = new VideosRecyclerAdapter(getActivity(), arrItems);
        mLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(mLayoutManager);
        videoList.setAdapter(adapter);

        // The activity is the context for both the connectivity check and the warning dialogs
        // shown later.
        getVideoListTask = new GetVideoListAsynctask(getActivity());
        // The URL becomes params[0] in doInBackground.
        getVideoListTask.execute(URLS.GET_VIDEOS_LIST_URL);
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled task skips onPostExecute, so no views or dialogs are touched after the view
        // is gone.
        if (getVideoListTask != null) {
            getVideoListTask.cancel(true);
        }
    }



    /**
     * Fetches the leader's video list from the server.
     */
    public class GetVideoListAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read through getResult in onPostExecute; AsyncTask makes
         * writes from the background step visible to the post-execute step.
         */
        protected Constants.ServerResult result;
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetVideoListAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null for the no-network, timeout and connection-error outcomes; otherwise it
            // carries the server's message, which onPostExecute receives as sresult.
            String errorMessage = null;
            // Without a connection no request is made and the method falls through and returns
            // null.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("leaderId", leaderId);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG ,"GetVideoListAsynctask userName: " + userName + ", leaderId: " + leaderId);

                String JsonResponse;
                 try {
                    // SocketTimeoutException is an Exception subclass, so its catch must come
                    // before the general one or timeouts would be reported as connection errors.
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetVideoListAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return errorMessage;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetVideoListAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return errorMessage;
                }
                // The list is cleared only once a response has arrived, so a request that fails
                // returns before the list is touched.
                arrItems.clear();
                JsonParser j = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetVideoListAsynctask JsonResponse: " + JsonResponse);
                    j.parserResponseHeader();
                    // The resulting object is not read afterwards, but a reply that is not a JSON
                    // object throws JSONException here and ends in SERVER_CONNECTION_ERROR.
                    jObject = new JSONObject(JsonResponse);
                    // Only error code 1 counts as success; any other code becomes PHP_ERROR and
                    // keeps the server's message for the dialog.
                    if (j.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        arrItems.addAll(j.parseVideos());
                        errorMessage = j.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG , "GetVideoListAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        errorMessage = j.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG ,"GetVideoListAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }

            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // The progress panel is hidden for every outcome before the switch picks what to show.
            progressLayout.setVisibility(View.GONE);
               switch (getResult()) {
                case SUCCESS:

                    // A successful reply with no videos swaps the list for the message text, e.g.
                    // an empty array gives size 0 and shows "No Videos found".
                    if(arrItems.size()==0){
                        noNewsTV.setVisibility(View.VISIBLE);
                        videoList.setVisibility(View.GONE);
                        noNewsTV.setText("No Videos found");
                    }else {
                        noNewsTV.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                    }

                    // Called for the empty case too, so the adapter receives the emptied list.
                    adapter.changeData(arrItems);
                    break;
                case NO_NETWORK_CONNECTION:

                    // The click handler expects the returned text view to carry its Dialog as its
                    // tag and dismisses that dialog on tap.
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:

                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // For PHP_ERROR, sresult holds the server message; the text "Access Token
                    // invalid", in any letter case, logs the user out, and the dialog below still
                    // opens with that message.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }

                    final TextView tv3 = Utils.warningAlertDialog(mContext, sresult);
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:

                    // A timeout gets its own fixed message, separate from the general connection
                    // error.
                    final TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
            }
        }
    }

}
