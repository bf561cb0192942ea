/*
 * Shows the reviews of one news item in a RecyclerView. onCreateView reads the stored credentials,
 * builds a NewsReviewRecyclerAdapter with the user id and starts GetReviewsAsynctask. The task
 * POSTs the user name, access token and news id, parses the reply into arrReviews and classifies
 * the outcome as a Constants.ServerResult. onPostExecute then shows the reviews, a "No Comment"
 * panel or a warning dialog. The toolbar home button is passed on to the hosting NewsDetails
 * activity.
 */
package com.pelrelio.shivakumar.fragments.newsDetails;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.NewsDetails;
import com.pelrelio.shivakumar.R;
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

/**
 * Shows the reviews for the news item passed in the "newsId" argument. Stored credentials are
 * reloaded on every resume, and the fetch is cancelled when the view is destroyed.
 */
public class NewsReview extends Fragment {
    String newsId;
    RecyclerView commentList;
    NewsReviewRecyclerAdapter adapter;
    int commentedPosition = -1;
    String newsRatingId;
    SharedPreferences sharedpreferences;
    /**
     * Filled from shared preferences in both onCreateView and onResume under the same keys and
     * fallbacks; the request sends accessToken and userName.
     */
    String proPic, accessToken, firstName, userId, userName;
    Boolean loggedInFlag;
    RelativeLayout progressLayout,noCommentLayout;
    Typeface type, type_bold;
    TextView progressTV,noItemTV;

    private long mLastClickTime = 0;


    /**
     * Cleared and refilled by the task off the main thread; it is handed to adapter.changeData
     * only when the reply holds at least one review.
     */
    ArrayList<ReviewsBean> arrReviews = new ArrayList<ReviewsBean>();
    GetReviewsAsynctask getNewsReviewAsynctask;

    /**
     * Static, so these values are shared by every NewsReview instance and outlive any one
     * fragment.
     */
    public static boolean isCommented = false;
    public static int noOfComments = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.review_fragment,container, false);

        // Needs an arguments bundle; if getArguments() returned null this line would throw a
        // NullPointerException.
        newsId = getArguments().getString("newsId");

        Tracker t= GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " NewsReview");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.Fragments.News - NewsReview");

        // The later setHasOptionsMenu(true) call overrides this one, so the fragment does take
        // part in the options menu and receives onOptionsItemSelected.
        setHasOptionsMenu(false);
        commentList = (RecyclerView) rootView.findViewById(R.id.reviewList);


        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        noItemTV = (TextView) rootView.findViewById(R.id.noItemTV);
        noCommentLayout = (RelativeLayout) rootView.findViewById(R.id.noCommentLayout);

        // When nothing is stored, the guest fallbacks are sent with the request and an empty
        // userId goes to the adapter.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        accessToken = (sharedpreferences.getString("accessToken", "GUEST9087654312"));

        userName = (sharedpreferences.getString("username", "GUEST"));
        proPic = (sharedpreferences.getString("proPic", ""));
        firstName = (sharedpreferences.getString("fullName", "GUEST"));
        userId = (sharedpreferences.getString("userId", ""));
        loggedInFlag =  (sharedpreferences.getBoolean("loggedIn", false));

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        setHasOptionsMenu(true);

        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the userId read just above; the re-read in onResume changes only
        // the fragment's field.
        adapter = new NewsReviewRecyclerAdapter(getActivity(), arrReviews, userId);
        commentList.setAdapter(adapter);
        // The list stays hidden until onPostExecute decides whether there is anything to show.
        commentList.setVisibility(View.GONE);
        getNewsReviewAsynctask = new GetReviewsAsynctask(getActivity());
        // The URL becomes params[0] in doInBackground.
        getNewsReviewAsynctask.execute(URLS.GET_NEWS_REVIEWS_URL);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home requires the host activity to be NewsDetails; any other host makes the cast throw
        // ClassCastException. The call then still falls through to super, whose value is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                final NewsDetails newsDetailsObj;
                newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.onToolbarPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so these values replace the ones read there, for
        // example after a login on another screen.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        accessToken = (sharedpreferences.getString("accessToken", "GUEST9087654312"));

        userName = (sharedpreferences.getString("username", "GUEST"));
        proPic = (sharedpreferences.getString("proPic", ""));
        firstName = (sharedpreferences.getString("fullName", "GUEST"));
        userId = (sharedpreferences.getString("userId", ""));
        loggedInFlag =  (sharedpreferences.getBoolean("loggedIn", false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) can interrupt the background thread, and a cancelled task runs onCancelled
        // instead of onPostExecute, so no view or dialog is touched after the view is gone.
        if (getNewsReviewAsynctask != null) {
            getNewsReviewAsynctask.cancel(true);
        }
    }

    /**
     * Fetches the reviews of the news item from the server.
     */
    public class GetReviewsAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute through getResult; AsyncTask makes
         * the background write visible to the main-thread step.
         */
        protected Constants.ServerResult result;
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;

        public Constants.ServerResult getResult() {
            return result;
        }

        GetReviewsAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            // Hidden again here in case an earlier load left the list visible.
            commentList.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null for the no-network, timeout and connection-error outcomes, which show
            // fixed texts; PHP_ERROR and SUCCESS carry the server's message.
            String errorMessage = null;
            // Without a connection no request is sent and null is returned.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("newsId", newsId);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG ,"GetReviewsAsynctask userName: " + userName + ", newsId: " + newsId);

                String JsonResponse;
                 try {
                    // The timeout catch has to come before the general Exception catch, or
                    // timeouts would be reported as connection errors.
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetReviewsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return errorMessage;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetReviewsAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return errorMessage;
                }
                // Cleared only after a response has arrived, so a failed request leaves the list
                // as it was.
                arrReviews.clear();
                JsonParser j = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG , "GetReviewsAsynctask JsonResponse: " + JsonResponse);
                    j.parserResponseHeader();
                    // Not read afterwards, but a reply that is not a JSON object throws
                    // JSONException here and ends as SERVER_CONNECTION_ERROR.
                    jObject = new JSONObject(JsonResponse);
                    // Error code 1 is the only success value; any other code becomes PHP_ERROR
                    // with the server's message.
                    if (j.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        arrReviews.addAll(j.parseReviews());
                        errorMessage = j.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG , "GetReviewsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        errorMessage = j.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG ,"GetReviewsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }

            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            // Made visible for every outcome, including errors; the empty-success branch below
            // hides it again.
            commentList.setVisibility(View.VISIBLE);
             switch (getResult()) {
                case SUCCESS:
                     // With zero reviews the adapter is not given the list, so only the "No
                     // Comment" panel is shown and the hidden list keeps its earlier rows.
                     if(arrReviews.size()==0){
                         noCommentLayout.setVisibility(View.VISIBLE);
                         noItemTV.setText("No Comment");
                         commentList.setVisibility(View.GONE);
                     }else{
                         noCommentLayout.setVisibility(View.GONE);
                         commentList.setVisibility(View.VISIBLE);
                         adapter.changeData(arrReviews);
                     }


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
                    // sresult here is the server message; "Access Token invalid", in any letter
                    // case, logs the user out before the dialog shows the same text.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }

                     TextView tv2 = Utils.warningAlertDialog(mContext, sresult);
                    tv2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:

                     // Timeouts show their own fixed message rather than the generic connection
                     // error.
                     TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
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
