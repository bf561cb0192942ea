/*
 * Shows a paged list of discussions fetched by POST requests, with infinite scrolling,
 * pull-to-refresh and like toggling. onCreateView builds the views and adapter, starts the first
 * page load and wires the scroll, refresh and adapter click listeners. Each listener starts one of
 * two inner AsyncTasks, which read and write the fragment's shared fields: pageNo, loading,
 * arrItems, the adapter and the credentials read from shared preferences. GetDiscussionAsynctask
 * fills arrItems with one page in the background, hands it to the adapter in onPostExecute and
 * rolls the page counter back on failure. ChangeLikeStatusAsynctask posts a like or an unlike and
 * flips the row's status only when the server confirms. Both tasks show a dismissable warning
 * dialog on failure, and the host activity must be a LandingScreenTemp because the fragment casts
 * to it for toolbar, drawer and navigation changes.
 */
package com.pelrelio.shivakumar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.adapter.DiscussionRecyclerAdapter;
import com.pelrelio.shivakumar.bean.DiscussionBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionList extends Fragment {

    RecyclerView newsList;
    DiscussionRecyclerAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Filled from mLayoutManager on each downward scroll and compared to decide whether the last
     * row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for infinite scroll: while it is true, no further page is requested. It is set true
     * when a next-page request starts or when a short page marks the end of the list, and reset to
     * false after a full page or a failed next-page load.
     */
    private boolean loading = false;
    String currentTime = "";
    GetDiscussionAsynctask getDiscussionTask;
    /**
     * Number of the page most recently requested. It is sent to the server as pageNo and read
     * again by the background task when parsing, so it must be settled before a task starts.
     */
    int pageNo = 1;
    // The page reached before a pull-to-refresh, back in force if the refresh fails.
    int pageBeforeRefresh = 1;
    boolean loggedInFlag;
    /**
     * Holds the items of the latest response only: the list task clears and refills it in the
     * background, then passes it to the adapter.
     */
    ArrayList<DiscussionBean> arrItems = new ArrayList<>();
    ChangeLikeStatusAsynctask changeLikeStatusTask;
    /**
     * Credentials and profile data read from shared preferences; accessToken and userName go into
     * every request that either task makes.
     */
    String accessToken, fullName, userName, proPic;
    SharedPreferences sharedpreferences;
    Typeface type, type_bold;
    TextView progressTV, noNewsTV;
    RelativeLayout progressLayout;
    SwipeRefreshLayout swipeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.state_news, container, false);

        // Records a screen view each time the view is created, not each time the fragment resumes.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " DiscussionList");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        /** Lato fonts for our text views */
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar.Fragments - DiscussionList");

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        newsList = (RecyclerView) rootView.findViewById(R.id.newsList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);

        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
        noNewsTV.setTypeface(type);

        // Must run before the adapter is built below, because the adapter is given mAds and
        // LoadAds is what assigns it.
        LoadAds();

        currentTime = "";
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs",
                Context.MODE_PRIVATE);
        // Without a stored login these fall back to guest values, so requests still carry a user
        // name and a token.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        arrItems.clear();
        // This first layout manager is replaced a few lines later; mLayoutManager is the one the
        // scroll listener queries.
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DiscussionRecyclerAdapter(getActivity(), arrItems, mAds, currentTime, loggedInFlag);
        mLayoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(mLayoutManager);
        newsList.setAdapter(adapter);

        // The first load shows the full-screen progress layout and is not a refresh. If it fails,
        // onPostExecute treats it as neither a failed next page nor a failed refresh, so pageNo
        // stays at 1.
        pageNo = 1;
        getDiscussionTask = new GetDiscussionAsynctask(getActivity(), true, false);
        getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward and sideways scrolls never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Fires when the visible rows reach the item count. For example, with 10
                        // items, the first visible row at position 6 and 4 rows visible, 6 + 4 =
                        // 10 reaches 10, so pageNo goes from 1 to 2 and page 2 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            pageNo++;
                            // Next pages get no progress overlay. A false showProgressBar is also
                            // how onPostExecute recognises a failed next page and steps pageNo
                            // back.
                            getDiscussionTask = new GetDiscussionAsynctask(getActivity(), false, false);
                            getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

        // Pull-to-refresh: reload the first page
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageBeforeRefresh = pageNo;
                pageNo = 1;
                // Both flags are true here: the overlay is not shown because the swipe spinner is
                // already visible, while onPostExecute still stops the spinner and sends the
                // results to refreshListItems rather than changeData.
                getDiscussionTask = new GetDiscussionAsynctask(getActivity(), true, true);
                getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));
            }
        });

        adapter.setOnCreateDiscussionClick(new DiscussionRecyclerAdapter.CreateDiscussionListener() {
            @Override
            public void onClick() {
                // The login flag is read again on each click because the user may have logged in
                // or out since the view was created; a guest gets the login dialog instead.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag) {
                    LandingScreenTemp landing = (LandingScreenTemp) getActivity();
                    landing.changeToSubmitDiscussion();
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }
            }
        });

        adapter.setOnLikeClick(new DiscussionRecyclerAdapter.LikeDiscussionListener() {
            @Override
            public void onClick(String discussionId, String likeStatus, int pos) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag) {
                    // likeStatus is the row's current state: "Y" means the row is already liked,
                    // so the unlike endpoint is called; otherwise the like endpoint is called. The
                    // position travels as a string, and the task flips the row only after the
                    // server confirms.
                    if (likeStatus.equalsIgnoreCase("Y")) {
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_UNLIKE_STATUS_URL, discussionId, likeStatus, "" + pos);
                    } else {
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_LIKE_STATUS_URL, discussionId, likeStatus, "" + pos);
                    }
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are read again on every resume, so a login or logout made elsewhere shows up
        // in the next requests and in the navigation header.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs",
                Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // proPic and fullName are read only here and only feed the navigation header update below.
        proPic = sharedpreferences.getString("proPic", "");
        fullName = sharedpreferences.getString("fullName", "GUEST");

        // The cast requires the host activity to be a LandingScreenTemp; any other host throws a
        // ClassCastException here.
        LandingScreenTemp landing = (LandingScreenTemp) getActivity();
        landing.updateNavigationProfileLayout(fullName, proPic);
        landing.changeToolBarTitle("Discussion");
        landing.toolbarIconsVisibility(true, false, true, true);
        landing.setDRAWER_POSITION(R.id.nav_discussion);

        // These static flags are shared with the activity. Clearing them here means the burger
        // menu and drawer reset runs once per return, not on every later resume.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION){
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            landing.changeBurgerMenu(1, 0);
            landing.unlockDrawer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A task cancelled here never reaches onPostExecute, so no views are touched after the
        // fragment's view is gone.
        if (getDiscussionTask != null) {
            getDiscussionTask.cancel(true);
        }
        if (changeLikeStatusTask != null) {
            changeLikeStatusTask.cancel(true);
        }
    }

    /* Facebook Advertisements */
    private NativeAdsManager mAds;

    public void LoadAds() {
        String placement_id = Constants.NEWS_LIST_FB_ADS_ID;
        // Asks the ads manager for 4 native ads for the news-list placement; the manager is passed
        // to the adapter in onCreateView.
        mAds = new NativeAdsManager(getActivity(), placement_id, 4);
        mAds.loadAds();
    }
    /* END-Facebook Advertisements */

    public class GetDiscussionAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and switched on in onPostExecute; every path through
         * doInBackground that returns assigns it.
         */
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;
        /**
         * Shadows the fragment's currentTime. It holds the server's currentTime from this response
         * and is what onPostExecute passes to the adapter, while the fragment's own field keeps
         * the empty string it was given in onCreateView.
         */
        String currentTime = "";
        /**
         * showProgressBar is true for the first load and for refreshes and false for next pages;
         * isPullToRefresh is true only for the swipe refresh. onPostExecute uses the pair to tell
         * these three cases apart.
         */
        Boolean showProgressBar;
        boolean isPullToRefresh = false;

        GetDiscussionAsynctask(Context mContext, boolean showProgressBar, boolean isPullToRefresh) {
            this.mContext = mContext;
            this.showProgressBar = showProgressBar;
            this.isPullToRefresh = isPullToRefresh;
        }

        public Constants.ServerResult getResult() {
            return this.result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A refresh already shows the swipe spinner, so the overlay appears only for the first
            // load.
            if (showProgressBar && !isPullToRefresh) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // No request is made while offline; the null return leads to the no-network dialog.
            if (!Utils.isConnected(this.mContext)) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // arg0 holds the URL and the page number as a string, in the order all three
                // execute calls pass them.
                nameValuePairs.put("pageNo", arg0[1]);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(arg0[0], nameValuePairs);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetDiscussionAsynctask nameValuePairs: " + nameValuePairs.keySet());

                String JsonResponse;
                try {
                    // A timeout is kept apart from other failures so the user sees the timeout
                    // message. Both return before arrItems is cleared, so the previous page's
                    // items are kept.
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeOutException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask : timeOutException");
                    this.result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask localException: " + localException.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                // The shared list is emptied only once a response has arrived and is then refilled
                // with this page alone; if parsing fails afterwards, it stays empty.
                arrItems.clear();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    // An error code of 1 marks success; any other code is a server-side failure,
                    // and its message is returned for the dialog.
                    if (parser.getErrorCode() == 1) {
                        this.result = Constants.ServerResult.SUCCESS;
                        // The parser receives the fragment's pageNo as read here, on the
                        // background thread.
                        arrItems.addAll(parser.parseDiscussionList(pageNo));
                        // A response without currentTime throws a JSONException and ends as a
                        // server connection error, even though this page's items were already
                        // added to arrItems.
                        currentTime = jObject.getString("currentTime");
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "GetDiscussionAsynctask: Failed");

                        this.result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException je) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask: Couldn't get any data from the url JSON EXCEPTION " + je.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            // Reached only when offline or after a JSONException.
            return null;
        }

        protected void onPostExecute(final String sresult) {
            // The overlay is hidden for both the first load and refreshes; on a refresh it was
            // never shown, so hiding it has no visible effect.
            if (showProgressBar) {
                progressLayout.setVisibility(View.GONE);
            }
            if (isPullToRefresh) {
                // Stops the swipe spinner whatever the outcome.
                swipeContainer.setRefreshing(false);
            }
            // A failed next page is asked for again on the next scroll.
            if (getResult() != Constants.ServerResult.SUCCESS && !showProgressBar) {
                // For example, a failed request for page 3 sets pageNo back to 2 and clears
                // loading, so the next scroll to the end raises it to 3 and requests page 3 again.
                loading = false;
                pageNo--;
            }
            // A failed refresh leaves the rows shown, so paging goes on after them.
            if (getResult() != Constants.ServerResult.SUCCESS && isPullToRefresh) {
                pageNo = pageBeforeRefresh;
            }
            switch (getResult()) {
                case SUCCESS:
                    // A first page holding a single item is shown with the no-discussions message,
                    // and the adapter still receives the list with its loading status set to
                    // false.
                    if (arrItems.size() == 1 && pageNo == 1) {
                        noNewsTV.setVisibility(View.VISIBLE);
                        noNewsTV.setText(Constants.NO_DISCUSSION_MSG);
                        adapter.refreshListItems(arrItems, currentTime);
                        adapter.changeLoadingStatus(false);
                    } else {
                        noNewsTV.setVisibility(View.GONE);
                        // A refresh passes the list to refreshListItems, while the first load and
                        // next pages go to changeData.
                        if (isPullToRefresh) {
                            adapter.refreshListItems(arrItems, currentTime);
                        } else {
                            adapter.changeData(arrItems, currentTime);
                        }

                        // A page with fewer items than PAGECOUNT is taken as the last one, so
                        // loading is left true and the scroll listener requests no more pages; a
                        // full page clears loading so the next scroll can continue.
                        if (arrItems.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;
                case SERVER_CONNECTION_ERROR:
                    // warningAlertDialog returns a TextView whose tag is its Dialog, and the click
                    // listener casts the tag back and dismisses the dialog. The same pattern
                    // repeats for each error case below.
                    TextView tvForConnError = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tvForConnError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tvForNoNetwork = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tvForNoNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // An invalid token logs the user out at once, before the dialog shows the
                    // server's message.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    TextView tvForPhpError = Utils.warningAlertDialog(mContext, sresult);
                    tvForPhpError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView tvForTimeOutError = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tvForTimeOutError.setOnClickListener(new View.OnClickListener() {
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
     * Sends a like or an unlike for one discussion and, on success, flips that row's status in the
     * adapter. Its arguments are the URL, the discussionId, the current status and the position as
     * a string.
     */
    public class ChangeLikeStatusAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        String JsonResponse = null;
        JSONObject jObject;
        Context mContext;
        String likeStatus = "";
        /**
         * Assigned in doInBackground only when a connection exists, which is also the only way to
         * reach SUCCESS, where onPostExecute reads them.
         */
        int pos = 0;

        ChangeLikeStatusAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return this.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            if (!Utils.isConnected(getActivity())) {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                likeStatus = arg0[2];
                // Converts back the position that the like listener turned into a string with "" +
                // pos.
                pos = Integer.parseInt(arg0[3]);

                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("discussionId", arg0[1]);
                nameValuePairs.put("status", likeStatus);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(arg0[0], nameValuePairs);

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ChangeLikeStatusAsynctask nameValuePairs: " + nameValuePairs.keySet());
                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeOutException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask : timeOutException");
                    this.result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask localException: " + localException.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    // Building the JSONObject throws a JSONException for a response that is not a
                    // JSON object, and that case ends as a server connection error.
                    jObject = new JSONObject(JsonResponse);

                    if (parser.getErrorCode() == 1) {
                        this.result = Constants.ServerResult.SUCCESS;
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Failed");

                        this.result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException je) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + je.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        protected void onPostExecute(final String sresult) {
            switch (getResult()) {
                case SUCCESS:
                    // The status that was sent is the old one, so success stores its opposite: a
                    // sent "Y" becomes "N", and anything else becomes "Y".
                    if (likeStatus.equalsIgnoreCase("Y")) {
                        adapter.changeLikeStatus(pos, "N");
                    } else {
                        adapter.changeLikeStatus(pos, "Y");
                    }
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView tvForConnError = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tvForConnError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tvForNoNetwork = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tvForNoNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    TextView tvForPhpError = Utils.warningAlertDialog(mContext, sresult);
                    // The dialog is taken from the TextView's tag so that a dismiss listener runs
                    // after it closes, whether through the text click below or in any other way.
                    Dialog dialog = (Dialog) tvForPhpError.getTag();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            /** An invalid access token means logging out and sending the user to the login screen */
                            if (sresult.equalsIgnoreCase("Access Token invalid")) {
                                // Here logout waits until the dialog closes and then opens the
                                // login screen, whereas the list task logs out before its dialog
                                // is shown.
                                Utils.logout(getActivity());
                                Activity_Start.login(getActivity(), 1);
                            }
                        }
                    });
                    tvForPhpError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView tvForTimeOutError = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tvForTimeOutError.setOnClickListener(new View.OnClickListener() {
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
}
