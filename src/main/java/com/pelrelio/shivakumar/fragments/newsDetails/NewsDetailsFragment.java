/*
 * Shows one news item fetched from the server by id, with a picture gallery, reporter and editor
 * details, up to four related items, a report form and two ads. onCreateView reads the "newsId"
 * argument and the saved login values, binds views through findViewById, then starts
 * GetNewsDetailsAsynctask. On success, that task's onPostExecute calls updateNewsDetails, which
 * fills the page from newsObj and the static arrNewsImg list. Gallery tiles, the main image, the
 * share item and the related cards all read those two fields, so their listeners act on the last
 * completed fetch. The report button opens reportDialog, whose submit starts ReportNewsAsynctask;
 * both tasks map server replies to the same result codes and warning dialogs, and onDestroyView
 * cancels them and tears the ads down.
 */
package com.pelrelio.shivakumar.fragments.newsDetails;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.shivakumar.NewsDetails;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.HTTPPostNewRequest;
import com.pelrelio.shivakumar.utils.JsonParser;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by the NewsDetails activity: every listener or lifecycle method that needs
 * activity methods casts getActivity() to NewsDetails, and that cast throws ClassCastException
 * under any other host.
 */
public class NewsDetailsFragment extends Fragment {

    ScrollView scrollView;
    /**
     * newsDetailsImg is the large image that the gallery tiles swap into; the three small images
     * show the reporter, editor and courtesy pictures.
     */
    ImageView newsDetailsImg, publishedByImg, courtesyImg, reportedByImg;
    LinearLayout publishedByLayout, reportedAndPublishedByLayout, courtesyLayout;

    /**
     * img1 to img6 are the thumbnails inside the six tiles below, in the same order.
     */
    ImageView img1, img2, img3, img4, img5, img6;
    /**
     * Tiles 1 to 5 load an image into newsDetailsImg and mark themselves as selected. Tile 6 sits
     * beside the "+N" count and opens the image viewer directly instead of swapping the main
     * image.
     */
    RelativeLayout refImgLayout1, refImgLayout2, refImgLayout3, refImgLayout4, refImgLayout5, refImgLayout6;
    /**
     * noPermissionTV stays hidden unless the server answers with code 100; it then shows the
     * server's message in place of the article.
     */
    TextView imgCountTV, categoryTypeTV, newsDateTV, authorNameTV, publishedByTV, newsTV,
            newsTopicTV, news_detailsTV, courtesyNameTV, viewsCountTV, commentCountTV, reportTV, noPermissionTV;
    LinearLayout allImageLayout, viewsLayout, commentLayout, reportNewsLayout;

    /**
     * Four fixed related-news slots. Slot k shows getArrRelatedNews().get(k-1), and its card is
     * shown or hidden by the related-news switch in updateNewsDetails.
     */
    CardView relatedNews1CV, relatedNews2CV, relatedNews3CV, relatedNews4CV;
    LinearLayout allRelatedNewsLayout;
    LinearLayout relatedNews1Layout, relatedNews2Layout, relatedNews3Layout, relatedNews4Layout;
    ImageView relatedNews1Img, relatedNews2Img, relatedNews3Img, relatedNews4Img;
    TextView relatedNews1HeaderTV, relatedNews1DateTV, relatedNews1CategoryTV, relatedNewsTV;
    TextView relatedNews2HeaderTV, relatedNews2DateTV, relatedNews2CategoryTV;
    TextView relatedNews3HeaderTV, relatedNews3DateTV, relatedNews3CategoryTV;
    TextView relatedNews4HeaderTV, relatedNews4DateTV, relatedNews4CategoryTV;


    /**
     * Shown by each task's onPreExecute and hidden again in its onPostExecute. The fetch and
     * report tasks share it, so it covers whichever request is running.
     */
    RelativeLayout progressLayout;
    TextView progressTV;

    /**
     * Filled on the worker thread by GetNewsDetailsAsynctask and read on the main thread by
     * updateNewsDetails and the click listeners. It is reset to an empty NewsBean before each
     * parse, so a failed parse leaves an empty bean rather than the previous item.
     */
    NewsBean newsObj;
    /**
     * Taken from the fragment arguments. It is sent with the details request, passed to the
     * comments screen and included in a report.
     */
    String newsId;
    /**
     * Static, so every instance of this fragment shares one list. Each fetch clears it and refills
     * it from the parser, replacing whatever an earlier news page left. Index 0 is never read in
     * this class: tile 1 and the main image use newsObj.getPath() instead, and tiles 2 to 6 read
     * indices 1 to 4.
     */
    public static ArrayList<String> arrNewsImg = new ArrayList<String>();

    /**
     * elapsedRealtime of the last share tap that was acted on. Starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;


    /**
     * Stored by onCreateOptionsMenu; visibility changes go through onPrepareOptionsMenu.
     */
    Menu menu;
    Typeface type, type_bold;

    /**
     * Login values read from the "DKShivakumarPrefs" file in onCreateView, with guest defaults
     * when keys are absent. userName, accessToken and fullName are posted with each request made
     * by this fragment.
     */
    SharedPreferences sharedpreferences;
    String accessToken, userName, fullName;
    boolean loggedInFlag;
    /**
     * Controls the share item: onPrepareOptionsMenu shows it only while this is true, and the
     * details task sets it true only on SUCCESS.
     */
    boolean isNewsSuccess = false;
    /**
     * Position of the image now shown in newsDetailsImg. 0 means newsObj.getPath(); k from 1 to 4
     * means arrNewsImg.get(k). Tapping the main image opens whichever of these is selected.
     */
    int selectedImgPos = 0;

    /**
     * The native ad and its listener are made in showNativeAd. onDestroyView clears the listener.
     */
    private NativeAd nativeAd;
    /**
     * nativeAdView is inflated once in findViewById and attached to nativeAdContainer only when an
     * ad loads; adChoicesContainer is a child of nativeAdView.
     */
    LinearLayout nativeAdView, nativeAdContainer, adChoicesContainer;
    LinearLayout bannerAdContainer;
    /**
     * Created and loaded in showBannerAd, destroyed in onDestroyView.
     */
    private AdView bannerAdView;

    /**
     * This instance is replaced in onCreateView before anything is executed, so only the
     * replacement ever runs.
     */
    GetNewsDetailsAsynctask getNewsDetailsAsynctask = new GetNewsDetailsAsynctask(getActivity());
    /**
     * Null until the first report is submitted; after that it holds the latest report task, so
     * onDestroyView can cancel it.
     */
    ReportNewsAsynctask reportNewsTask;


    /**
     * Android re-creates fragments through a public no-argument constructor; the news id therefore
     * travels in the arguments Bundle rather than a constructor parameter.
     */
    public NewsDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every id looked up in findViewById must exist in this layout, or the casts and
        // setTypeface calls there fail.
        View rootView = inflater.inflate(R.layout.news_list_item, container, false);

        // The caller must supply a "newsId" string argument; getArguments() has no fallback here.
        newsId = getArguments().getString("newsId");


        // Sends one screen-view hit each time the view is created, named by the ANALYTICS_TEST
        // prefix plus the class name.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " " + "NewsDetailsFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.pelrelio.shivakumar - NewsDetailsFragment");


        // Without this, the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu
        // for this fragment, and the share item would never appear.
        setHasOptionsMenu(true);
        // Both typefaces must exist before findViewById runs, because it applies them while
        // binding the text views.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        // Binds all view fields. The task started below touches progressLayout in onPreExecute,
        // which runs synchronously inside execute, so binding has to come first.
        findViewById(rootView);

        // The loggedIn flag read here is read again when the report button is tapped.
        sharedpreferences = getActivity().getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        fullName = sharedpreferences.getString("fullName", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        // A re-created view always starts with the first image selected.
        selectedImgPos = 0;

        // A fresh task is needed because an AsyncTask can be executed only once. The URL is the
        // only parameter; the news id and login values are read from fields in doInBackground.
        getNewsDetailsAsynctask = new GetNewsDetailsAsynctask(getActivity());
        getNewsDetailsAsynctask.execute(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL);


        // The article stays hidden until updateNewsDetails makes it visible on success. The
        // no-permission message stays hidden unless the server returns code 100.
        scrollView.setVisibility(View.GONE);
        noPermissionTV.setVisibility(View.GONE);

        // Both ads are requested at once, independent of the news fetch.
        showNativeAd();
        showBannerAd();


        // Opens the image viewer for the selected image. It does nothing when the main path is
        // missing, even if a gallery image is selected.
        newsDetailsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A path counts as missing when it is null, empty, or the text "null" in any case.
                if (newsObj.getPath() != null && !newsObj.getPath().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
                    Activity_Start.imageDetails(getActivity(), selectedImgPos == 0 ? newsObj.getPath() : arrNewsImg.get(selectedImgPos));
                }
            }
        });

        // Hands the news id to the hosting activity, which switches to the comments screen.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.changeToCommentFragmentTemp(newsId);
            }
        });

        // Reporting needs a login. Guests get the shared login prompt instead of the report form.
        reportNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again at tap time, so a login made after this view was created is honoured.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag) {
                    reportDialog();
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }
            }
        });

        // Tile 1 always shows the main path, not arrNewsImg.get(0). Tapping it resets
        // selectedImgPos to 0, so the main-image tap then opens the main path.
        refImgLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 0;
                // The large placeholder shows while loading and also replaces the image if the
                // load fails.
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + newsObj.getPath()).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "refImgLayout1 OnClick");

                // square_s marks the selected tile and square the others. Tiles 1 to 5 each reset
                // the other four, but none of them changes tile 6's background.
                refImgLayout1.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);
            }
        });

        // Tile 2 selects arrNewsImg index 1. It is only visible when the list has at least two
        // entries and that entry is not empty or "null".
        refImgLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 1;
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "refImgLayout2 OnClick");

                refImgLayout2.setBackgroundResource(R.mipmap.square_s);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        // Tile 3 selects index 2. It is shown only when the list has at least three entries.
        refImgLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 2;
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "refImgLayout3 OnClick");

                refImgLayout3.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        // Tile 4 selects index 3. It is shown only when the list has at least four entries.
        refImgLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 3;
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "refImgLayout4 OnClick");

                refImgLayout4.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);
                refImgLayout5.setBackgroundResource(R.mipmap.square);

            }
        });

        // Tile 5 selects index 4. updateNewsDetails shows it only when the list has exactly five
        // entries; with more it is hidden and tile 6 takes index 4.
        refImgLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 4;
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(4)).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "refImgLayout5 OnClick");

                refImgLayout5.setBackgroundResource(R.mipmap.square_s);
                refImgLayout2.setBackgroundResource(R.mipmap.square);
                refImgLayout3.setBackgroundResource(R.mipmap.square);
                refImgLayout4.setBackgroundResource(R.mipmap.square);
                refImgLayout1.setBackgroundResource(R.mipmap.square);

            }
        });

        // Tile 6 does not swap the main image. It sets the selection to index 4 and opens that
        // entry in the viewer at once. The viewer opens only when the main path is present.
        refImgLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImgPos = 4;
                if (newsObj.getPath() != null && !newsObj.getPath().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
                    Activity_Start.imageDetails(getActivity(), arrNewsImg.get(selectedImgPos));
                }
            }
        });

        // Each related card opens its own item through the host activity, using the id at the same
        // position in newsObj's related list. Card k is visible only when the list has at least k
        // items.
        relatedNews1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.changeToRelatedNewsDetails(newsObj.getArrRelatedNews().get(0).getNewsId());
            }
        });

        relatedNews2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.changeToRelatedNewsDetails(newsObj.getArrRelatedNews().get(1).getNewsId());
            }
        });

        relatedNews3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.changeToRelatedNewsDetails(newsObj.getArrRelatedNews().get(2).getNewsId());
            }
        });

        relatedNews4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.changeToRelatedNewsDetails(newsObj.getArrRelatedNews().get(3).getNewsId());
            }
        });
        return rootView;
    }

    /**
     * Clears the toolbar title each time the fragment resumes, including on return from a related
     * item or the comments screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        NewsDetails newsDetails = (NewsDetails) getActivity();
        newsDetails.changeToolBarTitle("");
    }

    /**
     * Cancelling with interrupt stops a pending fetch or report. A cancelled AsyncTask skips
     * onPostExecute, so no view is touched after the view is gone. The banner is destroyed here
     * and is rebuilt only by onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (getNewsDetailsAsynctask != null)
            getNewsDetailsAsynctask.cancel(true);

        if (reportNewsTask != null) {
            reportNewsTask.cancel(true);
        }

        if (nativeAdView != null)
            nativeAd.setAdListener(null);

        if (bannerAdView != null)
            bannerAdView.destroy();

        // Cancels and ad teardown run before super.onDestroyView, while the fields still refer to
        // this view's objects.
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu layout holds the share item, whose visibility is then decided in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.news_details_menu, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so this fragment consumes each menu event it receives,
        // including ids it does not handle.
        switch (item.getItemId()) {
            // The up arrow is delegated to the host activity's onToolbarPressed instead of being
            // handled here.
            case android.R.id.home:
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.onToolbarPressed();
                break;

            // Taps closer together than Constants.clickWaitingTime are dropped. For example, with
            // a wait longer than 300 ms, a second tap 300 ms after an accepted one returns early
            // and leaves mLastClickTime unchanged, so the wait is measured from the first tap.
            case R.id.action_share:
                // Preventing multiple clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Shares the id and heading of the item loaded last. The item is only visible
                // after a successful fetch.
                Utils.shareNews(getActivity(), newsObj.getNewsId(), newsObj.getHeading());

                break;


        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. After onPostExecute calls invalidateOptionsMenu,
        // this is what reflects the new isNewsSuccess value.
        super.onPrepareOptionsMenu(menu);

        if (isNewsSuccess)
            menu.findItem(R.id.action_share).setVisible(true);
        else
            menu.findItem(R.id.action_share).setVisible(false);
    }

    /**
     * Binds every view field from the inflated layout and applies the regular or bold typeface to
     * each text view. The typefaces must already be set when this is called; onCreateView creates
     * them just before.
     */
    public void findViewById(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        newsDetailsImg = (ImageView) rootView.findViewById(R.id.newsDetailsImg);
        publishedByLayout = (LinearLayout) rootView.findViewById(R.id.publishedByLayout);
        courtesyLayout = (LinearLayout) rootView.findViewById(R.id.courtesyLayout);
        reportedAndPublishedByLayout = (LinearLayout) rootView.findViewById(R.id.reportedAndPublishedByLayout);
        reportedByImg = (ImageView) rootView.findViewById(R.id.reportedByImg);
        publishedByImg = (ImageView) rootView.findViewById(R.id.publishedByImg);
        courtesyImg = (ImageView) rootView.findViewById(R.id.courtesyImg);

        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        img5 = (ImageView) rootView.findViewById(R.id.img5);
        img6 = (ImageView) rootView.findViewById(R.id.img6);
        imgCountTV = (TextView) rootView.findViewById(R.id.imgCountTV);
        // Bold is used for headings, counts and actions; regular is used for names, dates and body
        // text.
        imgCountTV.setTypeface(type_bold);

        allImageLayout = (LinearLayout) rootView.findViewById(R.id.allImageLayout);
        refImgLayout1 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout1);
        refImgLayout2 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout2);
        refImgLayout3 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout3);
        refImgLayout4 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout4);
        refImgLayout5 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout5);
        refImgLayout6 = (RelativeLayout) rootView.findViewById(R.id.refImgLayout6);

        categoryTypeTV = (TextView) rootView.findViewById(R.id.categoryTypeTV);
        categoryTypeTV.setTypeface(type);
        authorNameTV = (TextView) rootView.findViewById(R.id.authorNameTV);
        authorNameTV.setTypeface(type);
        publishedByTV = (TextView) rootView.findViewById(R.id.publishedByTV);
        publishedByTV.setTypeface(type);

        newsTV = (TextView) rootView.findViewById(R.id.newsTV);
        newsTV.setTypeface(type_bold);
        newsDateTV = (TextView) rootView.findViewById(R.id.newsDetailsDateTV);
        newsDateTV.setTypeface(type);
        newsTopicTV = (TextView) rootView.findViewById(R.id.newsTopicTV);
        newsTopicTV.setTypeface(type_bold);
        news_detailsTV = (TextView) rootView.findViewById(R.id.news_detailsTV);
        news_detailsTV.setTypeface(type);
        courtesyNameTV = (TextView) rootView.findViewById(R.id.courtesyNameTV);
        courtesyNameTV.setTypeface(type);
        viewsCountTV = (TextView) rootView.findViewById(R.id.viewsCountTV);
        viewsCountTV.setTypeface(type_bold);
        commentCountTV = (TextView) rootView.findViewById(R.id.commentCountTV);
        commentCountTV.setTypeface(type_bold);
        reportTV = (TextView) rootView.findViewById(R.id.reportTV);
        reportTV.setTypeface(type_bold);
        viewsLayout = (LinearLayout) rootView.findViewById(R.id.viewsLayout);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.commentLayout);
        reportNewsLayout = (LinearLayout) rootView.findViewById(R.id.reportNewsLayout);

        relatedNews1CV = (CardView) rootView.findViewById(R.id.relatedNews1CV);
        relatedNews2CV = (CardView) rootView.findViewById(R.id.relatedNews2CV);
        relatedNews3CV = (CardView) rootView.findViewById(R.id.relatedNews3CV);
        relatedNews4CV = (CardView) rootView.findViewById(R.id.relatedNews4CV);

        allRelatedNewsLayout = (LinearLayout) rootView.findViewById(R.id.allRelatedNewsLayout);
        relatedNews1Layout = (LinearLayout) rootView.findViewById(R.id.relatedNews1Layout);
        relatedNews1Img = (ImageView) rootView.findViewById(R.id.relatedNews1Img);
        relatedNews1HeaderTV = (TextView) rootView.findViewById(R.id.relatedNews1HeaderTV);
        relatedNews1HeaderTV.setTypeface(type_bold);
        relatedNewsTV = (TextView) rootView.findViewById(R.id.relatedNewsTV);
        relatedNewsTV.setTypeface(type_bold);
        relatedNews1DateTV = (TextView) rootView.findViewById(R.id.relatedNews1DateTV);
        relatedNews1DateTV.setTypeface(type);
        relatedNews1CategoryTV = (TextView) rootView.findViewById(R.id.relatedNews1CategoryTV);
        relatedNews1CategoryTV.setTypeface(type);

        relatedNews2Layout = (LinearLayout) rootView.findViewById(R.id.relatedNews2Layout);
        relatedNews2Img = (ImageView) rootView.findViewById(R.id.relatedNews2Img);
        relatedNews2HeaderTV = (TextView) rootView.findViewById(R.id.relatedNews2HeaderTV);
        relatedNews2HeaderTV.setTypeface(type_bold);
        relatedNews2DateTV = (TextView) rootView.findViewById(R.id.relatedNews2DateTV);
        relatedNews2DateTV.setTypeface(type);
        relatedNews2CategoryTV = (TextView) rootView.findViewById(R.id.relatedNews2CategoryTV);
        relatedNews2CategoryTV.setTypeface(type);

        relatedNews3Layout = (LinearLayout) rootView.findViewById(R.id.relatedNews3Layout);
        relatedNews3Img = (ImageView) rootView.findViewById(R.id.relatedNews3Img);
        relatedNews3HeaderTV = (TextView) rootView.findViewById(R.id.relatedNews3HeaderTV);
        relatedNews3HeaderTV.setTypeface(type_bold);
        relatedNews3DateTV = (TextView) rootView.findViewById(R.id.relatedNews3DateTV);
        relatedNews3DateTV.setTypeface(type);
        relatedNews3CategoryTV = (TextView) rootView.findViewById(R.id.relatedNews3CategoryTV);
        relatedNews3CategoryTV.setTypeface(type);

        relatedNews4Layout = (LinearLayout) rootView.findViewById(R.id.relatedNews4Layout);
        relatedNews4Img = (ImageView) rootView.findViewById(R.id.relatedNews4Img);
        relatedNews4HeaderTV = (TextView) rootView.findViewById(R.id.relatedNews4HeaderTV);
        relatedNews4HeaderTV.setTypeface(type_bold);
        relatedNews4DateTV = (TextView) rootView.findViewById(R.id.relatedNews4DateTV);
        relatedNews4DateTV.setTypeface(type);
        relatedNews4CategoryTV = (TextView) rootView.findViewById(R.id.relatedNews4CategoryTV);
        relatedNews4CategoryTV.setTypeface(type);


        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);

        noPermissionTV = (TextView) rootView.findViewById(R.id.noPermissionTV);
        noPermissionTV.setTypeface(type);

        // The native-ad layout is inflated without attaching it; onAdLoaded adds it to
        // nativeAdContainer only once an ad arrives, so no empty ad frame shows before then.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_news_details, nativeAdContainer, false);
        // AdChoicesView is added into this container in onAdLoaded.
        adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);

        // Both ad containers come from the fragment layout; the banner container receives its
        // AdView in showBannerAd.
        nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        bannerAdContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);

    }


    /**
     * Fetches one news item by posting the user name, access token and news id to the URL given as
     * its single parameter. doInBackground stores a ServerResult and returns the server message,
     * and onPostExecute switches on that result to fill the page, show the no-permission text or
     * show a warning dialog. Being an inner class, it reads and writes the fragment's fields
     * directly, including newsObj and the static arrNewsImg.
     */
    public class GetNewsDetailsAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute through getResult(). Every path
         * through doInBackground that returns normally assigns it.
         */
        protected Constants.ServerResult result;
        JSONObject jObject;
        Context mContext;
        String JsonResponse = null;

        /**
         * The context is used for the connectivity check and for building warning dialogs.
         */
        GetNewsDetailsAsynctask(Context c) {
            mContext = c;

        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the progress overlay shows while the
            // request runs.
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the server's message, or null when no reply was parsed (no network, timeout,
         * connection error, or a JSON error). The outcome itself is carried in result, not in the
         * return value.
         */
        @Override
        protected String doInBackground(String... params) {
            String message = null;


            // Checks connectivity before building the request, so an offline device fails fast
            // with NO_NETWORK_CONNECTION and the request is never attempted.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return message;
            }


            // POST form fields. Only the key names are logged below, never the values.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("newsId", newsId);


            // params[0] is the details URL passed to execute in onCreateView.
            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "NewsDetails nameValuePairs: " + nameValuePairs.keySet());

            try {
                // A timeout is separated from other failures so the user sees the timeout message;
                // any other exception here becomes SERVER_CONNECTION_ERROR.
                JsonResponse = msgPostService.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "NewsDetails : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return message;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "NewsDetails: localException" + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return message;
            }


            // Reset before parsing, so the fields never mix data from two responses. Because
            // arrNewsImg is static, clearing it here also clears it for any other instance of this
            // fragment.
            newsObj = new NewsBean();
            arrNewsImg.clear();

            // The parser reads the header (error code and message) first. The news body is parsed
            // only when the code is 1.
            JsonParser parser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "NewsDetails JsonResponse: " + JsonResponse);
                parser.parserResponseHeader();
                // Throws JSONException when the body is not a JSON object; that exception is
                // caught below as SERVER_CONNECTION_ERROR.
                jObject = new JSONObject(JsonResponse);

                // Code 1 means success, and code 100 means the user is not allowed to see this
                // item. Any other code becomes PHP_ERROR, carrying the server's message.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    newsObj = parser.parseNews();
                    // Gallery paths are copied only on success, so after a failed reply the list
                    // stays empty from the clear above.
                    arrNewsImg.addAll(parser.getArrNewsDetailsImg());
                    message = parser.getErrorMessage();
                } else if (parser.getErrorCode() == 100) {
                    result = Constants.ServerResult.UNAUTHORISED_USER;
                    message = parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "NewsDetails: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    message = parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "NewsDetails: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());

                // A malformed reply is reported as a connection error. message stays null in this
                // case.
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            }
            return message;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Runs on the main thread for every outcome: the overlay is hidden first, and the
            // share item starts hidden until SUCCESS sets the flag.
            progressLayout.setVisibility(View.GONE);
            isNewsSuccess = false;
            setHasOptionsMenu(true);
            // Requests a fresh menu preparation so onPrepareOptionsMenu can show or hide share.
            // isNewsSuccess is set below in this same main-thread pass, before the menu is
            // prepared again.
            getActivity().invalidateOptionsMenu();
            //sresult is the message from server (parsed)
            switch (getResult()) {
                // Only here is the article filled in and made visible.
                case SUCCESS:
                    isNewsSuccess = true;

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "NewsDetailsFragment arrNewsImg.size(): " + NewsDetailsFragment.arrNewsImg.size());

                    // Fills every view from newsObj and arrNewsImg; both were filled in
                    // doInBackground before this runs.
                    updateNewsDetails();
                    break;

                case UNAUTHORISED_USER:
                    isNewsSuccess = false;
                    // Code 100 shows the server's own message in noPermissionTV; the article stays
                    // hidden.
                    noPermissionTV.setVisibility(View.VISIBLE);
                    noPermissionTV.setText(sresult);
                    break;

                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns a TextView. The listener casts that view's tag to
                    // the Dialog, so the dialog must already be stored as the view's tag for the
                    // tap to close it.
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the message closes its dialog. The same pattern repeats for
                            // each error case below.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // An "Access Token invalid" message, in any letter case, logs the user out
                    // through Utils.logout. The warning dialog is still shown afterwards with the
                    // same text.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    TextView tv3 = Utils.warningAlertDialog(mContext, sresult);
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                // Covers results without a branch here. UNAUTHORISED_USER and all other results
                // are handled above.
                default:
                    break;
            }
        }
    }

    /**
     * Fills the article views from newsObj and the static arrNewsImg. It is called only from the
     * details task on SUCCESS. The gallery switch and the related-news switch each pick a fixed
     * layout by list size, and views that a case does not mention keep their current visibility.
     */
    public void updateNewsDetails() {
        scrollView.setVisibility(View.VISIBLE);
        // Headline, short description and body are rendered as HTML, so tags in these fields are
        // formatted rather than shown as text.
        newsTV.setText(Html.fromHtml(newsObj.getHeading2()));
        // The views and comment counts are shown as the server's strings, without any formatting
        // here.
        authorNameTV.setText("Reported by: " + newsObj.getUploadedBy());
        viewsCountTV.setText(newsObj.getViewsStr());
        commentCountTV.setText(newsObj.getCommentsCountStr());


        // The category chip is hidden for an empty name, for "null" in any case, and for "Not Set"
        // in any case.
        if (newsObj.getCategoryName().equals("") || newsObj.getCategoryName().equalsIgnoreCase("null") || newsObj.getCategoryName().equalsIgnoreCase("Not Set")) {
            categoryTypeTV.setVisibility(View.GONE);
        } else {
            categoryTypeTV.setVisibility(View.VISIBLE);
            categoryTypeTV.setText(newsObj.getCategoryName());
        }


        // Here only the exact lowercase "null" and the empty string hide the editor row; other
        // spellings are shown as names.
        if (newsObj.getPublishedBy().equals("") || newsObj.getPublishedBy().equals("null")) {
            publishedByLayout.setVisibility(View.GONE);
        } else {
            publishedByLayout.setVisibility(View.VISIBLE);
            publishedByTV.setText("Edited by: " + newsObj.getPublishedBy());
        }

        // Reporter and editor pictures fall back to default_pic when the path is missing, and also
        // when the load fails.
        if (newsObj.getReportedByPic() != null && !newsObj.getReportedByPic().equals("") && !newsObj.getReportedByPic().equals("null")) {
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + newsObj.getReportedByPic()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(reportedByImg);

        } else {
            reportedByImg.setImageResource(R.mipmap.default_pic);
        }

        if (newsObj.getPublishedByPic() != null && !newsObj.getPublishedByPic().equals("") && !newsObj.getPublishedByPic().equals("null")) {
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + newsObj.getPublishedByPic()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(publishedByImg);
        } else {
            publishedByImg.setImageResource(R.mipmap.default_pic);
        }

        // The main path fills both the large image and tile 1. A path made only of spaces counts
        // as missing here because of trim, and then tile 1 is left as it was.
        if (newsObj.getPath() != null && !newsObj.getPath().trim().equals("") && !newsObj.getPath().equalsIgnoreCase("null")) {
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + newsObj.getPath()).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(newsDetailsImg);
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + newsObj.getPath()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img1);
        } else {
            newsDetailsImg.setImageResource(R.mipmap.ic_empty);
        }


        // The courtesy and combined reporter-and-editor rows are hidden on every successful load;
        // no branch here shows them.
        courtesyLayout.setVisibility(View.GONE);
        reportedAndPublishedByLayout.setVisibility(View.GONE);


        // The gallery layout is chosen by list size. Sizes 0 and 1 hide the strip, since with one
        // image there is nothing to switch to. Sizes 2 to 5 show tiles 2 to size. Larger sizes
        // show tiles 2 to 4, hide 5, put index 4 in tile 6 and add a "+N" count.
        switch (arrNewsImg.size()) {
            case 0:
                allImageLayout.setVisibility(View.GONE);
                break;

            case 1:
                allImageLayout.setVisibility(View.GONE);

                break;
            // With two entries, only tile 2 is set. Tiles 3 to 6 are not touched here, so they
            // keep their visibility from the layout.
            case 2:
                allImageLayout.setVisibility(View.VISIBLE);

                // Each tile hides itself when its entry is null, empty, or "null" in any case, so
                // a list of size 3 with an empty index 1 still shows tile 3 but not tile 2.
                if (arrNewsImg.get(1) == null || arrNewsImg.get(1).equalsIgnoreCase("null") || arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.GONE);
                } else {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img2);
                }

                break;
            // Three entries: tiles 2 and 3 are taken from indices 1 and 2.
            case 3:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) == null || arrNewsImg.get(1).equalsIgnoreCase("null") || arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.GONE);
                } else {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img2);
                }


                if (arrNewsImg.get(2) == null || arrNewsImg.get(2).equalsIgnoreCase("null") || arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.GONE);
                } else {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img3);
                }
                break;


            // Four entries: tiles 2 to 4 are taken from indices 1 to 3.
            case 4:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) == null || arrNewsImg.get(1).equalsIgnoreCase("null") || arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.GONE);
                } else {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img2);
                }


                if (arrNewsImg.get(2) == null || arrNewsImg.get(2).equalsIgnoreCase("null") || arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.GONE);
                } else {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img3);
                }

                if (arrNewsImg.get(3) == null || arrNewsImg.get(3).equalsIgnoreCase("null") || arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.GONE);
                } else {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img4);
                }
                break;


            // Five entries: tiles 2 to 5 are taken from indices 1 to 4, and tile 6 and the count
            // are not touched.
            case 5:
                allImageLayout.setVisibility(View.VISIBLE);

                if (arrNewsImg.get(1) == null || arrNewsImg.get(1).equalsIgnoreCase("null") || arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.GONE);
                } else {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img2);
                }


                if (arrNewsImg.get(2) == null || arrNewsImg.get(2).equalsIgnoreCase("null") || arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.GONE);
                } else {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img3);
                }

                if (arrNewsImg.get(3) == null || arrNewsImg.get(3).equalsIgnoreCase("null") || arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.GONE);
                } else {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img4);
                }

                if (arrNewsImg.get(4) == null || arrNewsImg.get(4).equalsIgnoreCase("null") || arrNewsImg.get(4).equals("")) {
                    refImgLayout5.setVisibility(View.GONE);
                } else {
                    refImgLayout5.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(4)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img5);
                }

                break;

            // Six or more entries. The gallery strip's visibility is not set in this branch, so it
            // keeps its layout value.
            default:

                if (arrNewsImg.get(1) == null || arrNewsImg.get(1).equalsIgnoreCase("null") || arrNewsImg.get(1).equals("")) {
                    refImgLayout2.setVisibility(View.GONE);
                } else {
                    refImgLayout2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(1)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img2);
                }


                if (arrNewsImg.get(2) == null || arrNewsImg.get(2).equalsIgnoreCase("null") || arrNewsImg.get(2).equals("")) {
                    refImgLayout3.setVisibility(View.GONE);
                } else {
                    refImgLayout3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(2)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img3);
                }

                if (arrNewsImg.get(3) == null || arrNewsImg.get(3).equalsIgnoreCase("null") || arrNewsImg.get(3).equals("")) {
                    refImgLayout4.setVisibility(View.GONE);
                } else {
                    refImgLayout4.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(3)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img4);
                }

                // Tile 5 is always hidden in this branch, because tile 6 takes index 4 so the
                // count can sit beside it.
                refImgLayout5.setVisibility(View.GONE);


                if (arrNewsImg.get(4) == null || arrNewsImg.get(4).equalsIgnoreCase("null") || arrNewsImg.get(4).equals("")) {
                    refImgLayout6.setVisibility(View.GONE);
                } else {
                    refImgLayout6.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + arrNewsImg.get(4)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(img6);
                }


                // The count is the number of entries beyond the first five. For 7 entries, tiles 2
                // to 4 and 6 show indices 1 to 4, and the label reads "+2".
                imgCountTV.setText("+" + String.valueOf(arrNewsImg.size() - 5));
                break;

        }

        newsTopicTV.setText(Html.fromHtml(newsObj.getShortDecription()));

        // Only the exact strings "null" and "" hide the body; any other value is rendered as HTML.
        if (!newsObj.getDescription().equals("null") && !newsObj.getDescription().equals("")) {
            news_detailsTV.setText(Html.fromHtml(newsObj.getDescription()));
        } else {
            news_detailsTV.setVisibility(View.GONE);
        }

        // parseDate is called twice with the same input. When it returns null, "N/A" is shown
        // instead.
        newsDateTV.setText(Utils.parseDate(newsObj.getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getUploadDate()));


        // Chooses how many related cards to show. Lists of more than four fall to the default
        // branch, which changes nothing.
        final int relatedNewsSize = newsObj.getArrRelatedNews().size();

        switch (relatedNewsSize) {
            // No related items hides the whole section, header included.
            case 0:
                allRelatedNewsLayout.setVisibility(View.GONE);
                break;

            // One item: card 1 is shown and cards 2 to 4 are hidden. Heading, date, thumbnail and
            // category are filled from index 0.
            case 1:
                allRelatedNewsLayout.setVisibility(View.VISIBLE);

                relatedNews1CV.setVisibility(View.VISIBLE);
                relatedNews2CV.setVisibility(View.GONE);
                relatedNews3CV.setVisibility(View.GONE);
                relatedNews4CV.setVisibility(View.GONE);

                // Related headings are set as plain text, unlike the main headline, which is
                // rendered as HTML.
                relatedNews1HeaderTV.setText(newsObj.getArrRelatedNews().get(0).getHeading2());
                relatedNews1DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()));


                // Related thumbnails use the part after the first "/" with the small-size prefix:
                // "news/abc.jpg" becomes IMAGE_NEWS_SMALL_SIZE_PREFIX + "abc.jpg". A path with no
                // "/" is used whole. ic_empty shows while loading and ic_error if the load fails.
                if (!newsObj.getArrRelatedNews().get(0).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(0).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(0).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews1Img);
                } else {
                    relatedNews1Img.setImageResource(R.mipmap.ic_empty);
                }

                // The same category rule as the main chip applies: empty, "null" or "Not Set" in
                // any case hides the label.
                if (newsObj.getArrRelatedNews().get(0).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews1CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews1CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews1CategoryTV.setText(newsObj.getArrRelatedNews().get(0).getCategoryName());
                }
                break;


            // Two items: cards 1 and 2 are filled from indices 0 and 1, and cards 3 and 4 are
            // hidden.
            case 2:
                allRelatedNewsLayout.setVisibility(View.VISIBLE);

                relatedNews1CV.setVisibility(View.VISIBLE);
                relatedNews2CV.setVisibility(View.VISIBLE);
                relatedNews3CV.setVisibility(View.GONE);
                relatedNews4CV.setVisibility(View.GONE);

                relatedNews1HeaderTV.setText(newsObj.getArrRelatedNews().get(0).getHeading2());
                relatedNews2HeaderTV.setText(newsObj.getArrRelatedNews().get(1).getHeading2());
                relatedNews1DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()));
                relatedNews2DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()));


                if (!newsObj.getArrRelatedNews().get(0).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(0).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(0).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews1Img);
                } else {
                    relatedNews1Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(1).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(1).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(1).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews2Img);
                } else {
                    relatedNews2Img.setImageResource(R.mipmap.ic_empty);
                }

                if (newsObj.getArrRelatedNews().get(0).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews1CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews1CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews1CategoryTV.setText(newsObj.getArrRelatedNews().get(0).getCategoryName());
                }


                if (newsObj.getArrRelatedNews().get(1).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews2CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews2CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews2CategoryTV.setText(newsObj.getArrRelatedNews().get(1).getCategoryName());
                }


                break;

            // Three items: cards 1 to 3 are filled from indices 0 to 2, and card 4 is hidden.
            case 3:
                allRelatedNewsLayout.setVisibility(View.VISIBLE);

                relatedNews1CV.setVisibility(View.VISIBLE);
                relatedNews2CV.setVisibility(View.VISIBLE);
                relatedNews3CV.setVisibility(View.VISIBLE);
                relatedNews4CV.setVisibility(View.GONE);

                relatedNews1HeaderTV.setText(newsObj.getArrRelatedNews().get(0).getHeading2());
                relatedNews2HeaderTV.setText(newsObj.getArrRelatedNews().get(1).getHeading2());
                relatedNews3HeaderTV.setText(newsObj.getArrRelatedNews().get(2).getHeading2());

                relatedNews1DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()));
                relatedNews2DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()));
                relatedNews3DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(2).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(2).getUploadDate()));


                if (!newsObj.getArrRelatedNews().get(0).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(0).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(0).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews1Img);
                } else {
                    relatedNews1Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(1).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(1).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(1).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews2Img);
                } else {
                    relatedNews2Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(2).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(2).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(2).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews3Img);
                } else {
                    relatedNews3Img.setImageResource(R.mipmap.ic_empty);
                }

                if (newsObj.getArrRelatedNews().get(0).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews1CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews1CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews1CategoryTV.setText(newsObj.getArrRelatedNews().get(0).getCategoryName());
                }


                if (newsObj.getArrRelatedNews().get(1).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews2CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews2CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews2CategoryTV.setText(newsObj.getArrRelatedNews().get(1).getCategoryName());
                }

                if (newsObj.getArrRelatedNews().get(2).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(2).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(2).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews3CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews3CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews3CategoryTV.setText(newsObj.getArrRelatedNews().get(2).getCategoryName());
                }


                break;


            // Four items: all four cards are shown and filled from indices 0 to 3, which matches
            // the four listeners set up in onCreateView.
            case 4:


                allRelatedNewsLayout.setVisibility(View.VISIBLE);

                relatedNews1CV.setVisibility(View.VISIBLE);
                relatedNews2CV.setVisibility(View.VISIBLE);
                relatedNews3CV.setVisibility(View.VISIBLE);
                relatedNews4CV.setVisibility(View.VISIBLE);

                relatedNews1HeaderTV.setText(newsObj.getArrRelatedNews().get(0).getHeading2());
                relatedNews2HeaderTV.setText(newsObj.getArrRelatedNews().get(1).getHeading2());
                relatedNews3HeaderTV.setText(newsObj.getArrRelatedNews().get(2).getHeading2());
                relatedNews4HeaderTV.setText(newsObj.getArrRelatedNews().get(3).getHeading2());

                relatedNews1DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(0).getUploadDate()));
                relatedNews2DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(1).getUploadDate()));
                relatedNews3DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(2).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(2).getUploadDate()));
                relatedNews4DateTV.setText(Utils.parseDate(newsObj.getArrRelatedNews().get(3).getUploadDate()) == null ? "N/A" : Utils.parseDate(newsObj.getArrRelatedNews().get(3).getUploadDate()));

                if (!newsObj.getArrRelatedNews().get(0).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(0).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(0).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews1Img);
                } else {
                    relatedNews1Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(1).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(1).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(1).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews2Img);
                } else {
                    relatedNews2Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(2).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(2).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(2).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews3Img);
                } else {
                    relatedNews3Img.setImageResource(R.mipmap.ic_empty);
                }

                if (!newsObj.getArrRelatedNews().get(3).getImagePath().equals("") && !newsObj.getArrRelatedNews().get(3).getImagePath().equals("null")) {
                    Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + newsObj.getArrRelatedNews().get(3).getImagePath().replaceFirst("^[^/]*/", "")).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(relatedNews4Img);
                } else {
                    relatedNews4Img.setImageResource(R.mipmap.ic_empty);
                }


                if (newsObj.getArrRelatedNews().get(0).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(0).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews1CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews1CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews1CategoryTV.setText(newsObj.getArrRelatedNews().get(0).getCategoryName());
                }


                if (newsObj.getArrRelatedNews().get(1).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(1).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews2CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews2CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews2CategoryTV.setText(newsObj.getArrRelatedNews().get(1).getCategoryName());
                }

                if (newsObj.getArrRelatedNews().get(2).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(2).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(2).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews3CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews3CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews3CategoryTV.setText(newsObj.getArrRelatedNews().get(2).getCategoryName());
                }


                if (newsObj.getArrRelatedNews().get(3).getCategoryName().equals("") || newsObj.getArrRelatedNews().get(3).getCategoryName().equalsIgnoreCase("null") || newsObj.getArrRelatedNews().get(3).getCategoryName().equalsIgnoreCase("Not Set")) {
                    relatedNews4CategoryTV.setVisibility(View.GONE);
                } else {
                    relatedNews4CategoryTV.setVisibility(View.VISIBLE);
                    relatedNews4CategoryTV.setText(newsObj.getArrRelatedNews().get(3).getCategoryName());
                }

                break;

            // More than four related items leaves the section with whatever visibility it already
            // had.
            default:
                break;
        }
    }

    /**
     * Shows a title-less dialog asking for a reason. A non-empty reason starts ReportNewsAsynctask
     * and closes the dialog; an empty one keeps it open with an error on the field. It is reached
     * only from the report button when the user is logged in.
     */
    public void reportDialog() {

        // A new dialog is made on each call, and it refers to the views and typefaces captured
        // here.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);

        TextView reportInfoTV = (TextView) dialog.findViewById(R.id.reportInfoTV);
        reportInfoTV.setTypeface(type);
        final EditText reportET = (EditText) dialog.findViewById(R.id.reportET);
        reportET.setTypeface(type);

        Button submit_button = (Button) dialog.findViewById(R.id.submit_button);
        submit_button.setTypeface(type_bold);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(type_bold);


        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean   save = true;
                String reportText = reportET.getText().toString();

                // Only an empty field is refused. A reason made only of spaces has a non-zero
                // length and is sent.
                if (reportText.length() == 0) {
                    reportET.setError("Please enter reason");
                    save = false;
                }


                if (save) {
                    // A new task is made for each submit, and the stored reference lets
                    // onDestroyView cancel it. The arguments are URL, news id and reason, in the
                    // order doInBackground reads them.
                    reportNewsTask = new ReportNewsAsynctask(getActivity());
                    reportNewsTask.execute(URLS.REPORT_NEWS_URL, newsId, reportText);
                    // The dialog closes as soon as the task starts; the outcome shows later as a
                    // toast or a warning dialog.
                    dialog.dismiss();
                }
            }
        });

        // Cancel only closes the dialog; no request is made.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a report for one news item. Its parameters are URL, news id and reason, in that order.
     * Like the details task, it stores a ServerResult and returns the server's message, but it has
     * no separate unauthorised case: every code other than 1 becomes PHP_ERROR.
     */
    public class ReportNewsAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        JSONObject jObject;
        Context mContext;
        String JsonResponse = null;

        ReportNewsAsynctask(Context c) {
            mContext = c;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same overlay as the details fetch.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String message = null;


            // With no connection, nothing is sent and the no-network dialog is shown.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return message;
            }


            // The user name is sent both as userName and as email. name carries the saved full
            // name, and comment carries the typed reason.
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("email", userName);
            nameValuePairs.put("newsId", params[1]);
            nameValuePairs.put("name", fullName);
            nameValuePairs.put("comment", params[2]);

            // params[0] is URLS.REPORT_NEWS_URL as passed from reportDialog.
            HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "ReportNewsAsynctask nameValuePairs: " + nameValuePairs.keySet());

            try {
                // Timeouts and other failures are mapped just as in the details task.
                JsonResponse = msgPostService.ExecPOSTRequest();

            } catch (SocketTimeoutException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ReportNewsAsynctask : timeOutException");
                result = Constants.ServerResult.TIME_OUT_ERROR;
                return message;
            } catch (Exception localException) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ReportNewsAsynctask localException: " + localException.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                return message;
            }

            JsonParser parser = new JsonParser(JsonResponse);
            try {

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ReportNewsAsynctask JsonResponse: " + JsonResponse);

                parser.parserResponseHeader();
                // Throws JSONException on a body that is not a JSON object, which maps to
                // SERVER_CONNECTION_ERROR below.
                jObject = new JSONObject(JsonResponse);

                // Code 1 is success, carrying the server's confirmation text. Any other code,
                // including 100, is treated as PHP_ERROR.
                if (parser.getErrorCode() == 1) {
                    result = Constants.ServerResult.SUCCESS;
                    message = parser.getErrorMessage();
                } else {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ReportNewsAsynctask: Failed");
                    result = Constants.ServerResult.PHP_ERROR;
                    message = parser.getErrorMessage();
                }

            } catch (JSONException e) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "ReportNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
            }
            return message;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // The overlay is hidden for every outcome before the result is shown.
            progressLayout.setVisibility(View.GONE);
            //sresult is the message from server (parsed)
            switch (getResult()) {
                case SUCCESS:
                    // On success, the server's own message is shown as a short toast.
                    Toast.makeText(getActivity(), sresult, Toast.LENGTH_SHORT).show();

                    break;

                case NO_NETWORK_CONNECTION:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView tv1 = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // As in the details task, an invalid token logs the user out, and the message
                    // is then still shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }

                    TextView tv3 = Utils.warningAlertDialog(mContext, sresult);
                    tv3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tv4 = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Builds a native ad and requests it. When one loads, its listener attaches the pre-inflated
     * nativeAdView to nativeAdContainer, fills title, social context, body, call-to-action, icon,
     * media and the AdChoices badge, and makes only the title and button clickable. Load errors
     * are only logged.
     */
    private void showNativeAd() {
        // A new NativeAd is made for each view creation; onDestroyView clears its listener.
        nativeAd = new NativeAd(getActivity(), Constants.NEWS_DETAILS_FB_ADS_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "News Details Native Ads Error: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Unregisters the ad from any previous view before this load registers the
                // container again below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                // The ad layout becomes visible only from this point, so a failed load leaves no
                // empty space.
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                // These lookups rely on ids inside the fb_news_details layout inflated in
                // findViewById.
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                // The SDK downloads the icon and sets it into the view; the media view loads the
                // cover from the ad itself.
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and setting the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices badge goes into its own container inside the ad layout.
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button respond to taps; the rest of the ad
                // layout does not.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole container is registered, with the two views above as the only
                // clickable ones.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            // Clicks are not tracked here; the SDK handles the click itself.
            @Override
            public void onAdClicked(Ad ad) {
            }

            // not part of the Audience Network 4.14.1 listener, so not an override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Adds a fixed-height banner (AdSize.BANNER_HEIGHT_50) to bannerAdContainer and requests an ad
     * for it. onDestroyView destroys it.
     */
    public void showBannerAd() {
        // Instantiate an AdView object.
        bannerAdView = new AdView(getActivity(), Constants.NEWS_DETAILS_BANNER_FB_ADS_ID, AdSize.BANNER_HEIGHT_50);
        // The banner is attached before loadAd, so it takes its 50-dp slot in the container even
        // while the request is pending.
        bannerAdContainer.addView(bannerAdView);
        // Request an ad
        bannerAdView.loadAd();
    }
}
