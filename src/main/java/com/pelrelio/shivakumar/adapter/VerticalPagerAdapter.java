/*
 * Shows a vertically paged news feed in which each page is either a news card or, at four fixed
 * positions, a native ad. The constructor copies the first batch of stories and changeData appends
 * later batches; instantiateItem builds each page and asks the page-load listener for more stories
 * when the user nears the end. Tapping a card's share icon stores that card's views and position
 * in fields and calls the page-share listener. shareNews reads those stored fields, so it only
 * works after a share tap has set them; it renders the stored card to a JPEG and opens a share
 * chooser.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.NewsBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VerticalPagerAdapter extends PagerAdapter {

    LayoutInflater mLayoutInflater;
    /**
     * Holds the adapter's own copy of the stories, so later changes to the caller's list do not
     * reach the pager until changeData is called.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<NewsBean>();
    /**
     * Time of the last accepted share tap, from SystemClock.elapsedRealtime(), used to drop
     * repeated taps.
     */
    private long mLastClickTime = 0;
    /**
     * The fields from here to newsId are set by a share tap and read later by shareNews.
     */
    RelativeLayout shareLayout;
    ImageView shareNewsGlobalImg;
    ImageView logoGlobalImg;
    TextView moreDetailsGlobalTV;
    int sharePos;
    String newsId;
    boolean loadingFlag;
    /**
     * Pages at these indexes show an ad in place of the story at that index. Each index maps to a
     * slot in mAd: 3 to 1, 9 to 2, 15 to 3 and 21 to 4.
     */
    int adPos1 = 3, adPos2 = 9, adPos3 = 15, adPos4 = 21;

    /**
     * Caches one ad per ad position, so paging back to an ad page shows the same ad. Slot 0 is
     * never used.
     */
    private com.facebook.ads.NativeAd[] mAd = new com.facebook.ads.NativeAd[5];
    Activity mContext;
    private NativeAdsManager mAds;
    String currentTime;

    Typeface type, type_bold;

    public VerticalPagerAdapter(Activity context, ArrayList<NewsBean> arrNews, String currentTime, NativeAdsManager ads) {
        mContext = context;
        this.currentTime = currentTime;
        this.arrNews.clear();
        this.arrNews.addAll(arrNews);
        loadingFlag = true;
        mAds = ads;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the stories already held rather than replacing them, so page indexes that were
     * already built stay valid.
     */
    public void changeData(ArrayList<NewsBean> arrNews, String currentTime) {
        this.arrNews.addAll(arrNews);
        this.currentTime = currentTime;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrNews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page root must be a LinearLayout, because both this method and destroyItem cast the
        // page object to LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // request the next page shortly before the end of the list is reached
        if (position == arrNews.size() - 5) {
            // Fires only when exactly the fifth page from the end is built. With 20 stories that
            // is position 15. The load listener must be set before then.
            mOnPageLoadListener.onPageLoad(position);
        }

        final View itemView = mLayoutInflater.inflate(R.layout.vertical_viewpager_news_adapter, container, false);
        final RelativeLayout latestNewsLayout = (RelativeLayout) itemView.findViewById(R.id.latestNewsLayout);
        RelativeLayout adsContainerLayout = (RelativeLayout) itemView.findViewById(R.id.adsContainerLayout);

        if (position == adPos1 || position == adPos2 || position == adPos3 || position == adPos4) {
            final View AdsView = mLayoutInflater.inflate(R.layout.fb_news_details_fullscreen, container, false);
            latestNewsLayout.setVisibility(View.GONE);
            adsContainerLayout.setVisibility(View.VISIBLE);
            int i = 1;
            // Maps the ad position to its slot in mAd, for example position 15 gives slot 3.
            i = position == adPos1 ? 1 : position == adPos2 ? 2 : position == adPos3 ? 3 : position == adPos4 ? 4 : 1;
            // Reuses the ad cached for this slot. Otherwise the next ad is taken from the manager
            // once it has loaded, and cached. If neither is available, a placeholder with loading
            // text is shown.
            if (mAd.length >= i && mAd[i] != null) {
                View v = bindView(mAd[i], mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            } else if (mAds != null && mAds.isLoaded()) {
                mAd[i] = mAds.nextNativeAd();
                View v = bindView(mAd[i], mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            } else {
                View v = bindView(null, mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            }
        } else {
            latestNewsLayout.setVisibility(View.VISIBLE);
            adsContainerLayout.setVisibility(View.GONE);
            final ImageView latestNewsImg = (ImageView) itemView.findViewById(R.id.latestNewsImg);
            final ImageView shareNewsImg = (ImageView) itemView.findViewById(R.id.shareNewsImg);
            final ImageView logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
            final TextView moreDetailsTV = (TextView) itemView.findViewById(R.id.shareLatestNewsTV);
            moreDetailsTV.setTypeface(type_bold);
            final TextView latestNewsTV = (TextView) itemView.findViewById(R.id.latestNewsTV);
            latestNewsTV.setTypeface(type_bold);
            final TextView latestNewsDateTV = (TextView) itemView.findViewById(R.id.latestNewsDateTV);
            latestNewsDateTV.setTypeface(type);
            final TextView latestCategoryTypeTV = (TextView) itemView.findViewById(R.id.latestCategoryTypeTV);
            latestCategoryTypeTV.setTypeface(type);
            final TextView shortDescriptionTV = (TextView) itemView.findViewById(R.id.shortDescriptionTV);
            shortDescriptionTV.setTypeface(type);

            final TextView reportedByTV = (TextView) itemView.findViewById(R.id.reportedByTV);
            reportedByTV.setTypeface(type);

            // Only non-ad positions reach this branch, so each index here reads the story at that
            // same index.
            latestNewsTV.setText(arrNews.get(position).getHeading2());
            shortDescriptionTV.setText(arrNews.get(position).getShortDecription());
            reportedByTV.setText("By: " + arrNews.get(position).getUploadedBy());
            // The date is left blank when the upload date or the server time is null, empty or the
            // text "null". Otherwise Utils formats the upload date relative to currentTime.
            if (arrNews.get(position).getUploadDate() == null || arrNews.get(position).getUploadDate().equals("") || arrNews.get(position).getUploadDate().equals("null") ||
                    currentTime == null || currentTime.equals("") || currentTime.equals("null")) {
                latestNewsDateTV.setText("");
            } else {
                latestNewsDateTV.setText(Utils.getTimeWithoutYear(currentTime, arrNews.get(position).getUploadDate()));
            }

            if (arrNews.get(position).getPath() == null || arrNews.get(position).getPath().equals("") || arrNews.get(position).getPath().equals("null")) {
                latestNewsImg.setImageResource(R.mipmap.ic_empty_large);
            } else {
                // Only the part after the first '/' is used, e.g. "news/abc.jpg" gives "abc.jpg".
                // A path with no '/' is used whole.
                Picasso
                        .with(mContext)
                        .load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_MED_SIZE_PREFIX + arrNews.get(position).getPath().replaceFirst("^[^/]*/", ""))
                        .placeholder(R.mipmap.ic_empty_large)
                        .error(R.mipmap.ic_empty_large)
                        .into(latestNewsImg);
            }
            // Hides the category label when the name is null, empty, "null" or "Not Set", compared
            // ignoring case except for the empty check.
            if (arrNews.get(position).getCategoryName() != null && !arrNews.get(position).getCategoryName().equals("")
                    && !arrNews.get(position).getCategoryName().equalsIgnoreCase("null") && !arrNews.get(position).getCategoryName().equalsIgnoreCase("Not Set")) {
                latestCategoryTypeTV.setVisibility(View.VISIBLE);
                latestCategoryTypeTV.setText(arrNews.get(position).getCategoryName());
            } else {
                latestCategoryTypeTV.setVisibility(View.GONE);
            }

            shareNewsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // newsId is set before the debounce check, so even a dropped tap changes the
                    // id that a later shareNews uses.
                    newsId = arrNews.get(position).getNewsId();
                    // mis-clicking prevention
                    if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Stores this page's views so shareNews can draw and toggle them after the
                    // listener returns.
                    shareLayout = latestNewsLayout;
                    shareNewsGlobalImg = shareNewsImg;
                    logoGlobalImg = logoImg;
                    moreDetailsGlobalTV = moreDetailsTV;
                    sharePos = position;
                    mOnPageShareListener.onPageShare(position);
                }
            });
            moreDetailsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsId = arrNews.get(position).getNewsId();
                    // Opens the details screen for the tapped story.
                    Activity_Start.newsDetails(mContext, newsId, Constants.NEWS_DETAILS_NEWS, true);
                }
            });

        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page added in instantiateItem, which is the same object returned there.
        container.removeView((LinearLayout) object);
    }

    OnPageLoadListener mOnPageLoadListener;
    OnPageShareListener mOnPageShareListener;

    public interface OnPageLoadListener {
        public void onPageLoad(int position);
    }

    public interface OnPageShareListener {
        public void onPageShare(int position);
    }

    public void setOnPageLoadListener(OnPageLoadListener mOnPageLoadListener) {
        this.mOnPageLoadListener = mOnPageLoadListener;
    }

    public void setOnPageShareListener(OnPageShareListener mOnPageShareListener) {
        this.mOnPageShareListener = mOnPageShareListener;
    }

    ImageView nativeAdIcon;
    TextView nativeAdTitle;
    MediaView nativeAdMedia;
    TextView nativeAdSocialContext;
    TextView nativeAdBody;
    Button nativeAdCallToAction;
    LinearLayout adChoicesContainer;
    LinearLayout native_ad_unit;

    /**
     * Finds the ad widgets in the given view and fills them in. The found widgets are also kept in
     * the fields above, so each call overwrites the previous ones. A null ad shows only loading
     * text in the title and body and registers nothing. A real ad gets its text, media, icon and
     * AdChoices view, and the ad unit is registered so the Audience Network SDK handles clicks on
     * it.
     */
    public View bindView(com.facebook.ads.NativeAd ad, Activity mContext, View view) {
        nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
        nativeAdMedia = (MediaView) view.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
        nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
        nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
        native_ad_unit = (LinearLayout) view.findViewById(R.id.native_ad_unit);
        if (ad == null) {
            // Set the Text.
            nativeAdTitle.setText("loading...");
            nativeAdBody.setText("Ad is not loaded.");
        } else {
            // Set the Text.
            nativeAdTitle.setText(ad.getAdTitle());
            nativeAdBody.setText(ad.getAdBody());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdCallToAction.setText(ad.getAdCallToAction());

            // Set the Media.
            nativeAdMedia.setNativeAd(ad);

            // Download and display the ad icon.
            com.facebook.ads.NativeAd.Image adIcon = ad.getAdIcon();
            com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            // Add the AdChoices icon
            adChoicesContainer.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(mContext, ad, true);
            adChoicesContainer.addView(adChoicesView);
            ad.registerViewForInteraction(native_ad_unit);
        }
        return view;
    }

    /**
     * Requires mContext to be a LandingScreenTemp, because the toolbar is hidden through that
     * cast. The toolbar is hidden here and not shown again in this method. The rest runs 10 ms
     * later on the Handler of the calling thread.
     */
    public void shareNews(){
        ((LandingScreenTemp) mContext).setToolbarVisibility(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String title = arrNews.get(sharePos).getHeading();
                String titleFormat = "";
                // Shows the logo and hides the share and details controls before drawing, so the
                // saved image contains the logo but no buttons.
                logoGlobalImg.setVisibility(View.VISIBLE);
                shareNewsGlobalImg.setVisibility(View.GONE);
                moreDetailsGlobalTV.setVisibility(View.GONE);
                OutputStream outputStream = null;
                boolean saved = false;

                try {
                    // Builds the link slug from the title. For example, "Big Win Today" is encoded
                    // to "Big+Win+Today", then "+" becomes "-" and the text is lowercased to
                    // "big-win-today". Other characters stay percent-encoded.
                    titleFormat = URLEncoder.encode(title.trim(), "UTF-8").replace("+", "-").toLowerCase();

                    // render the news card into an image for sharing
                    Bitmap bitmap = Bitmap.createBitmap(
                            shareLayout.getWidth(), shareLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    shareLayout.draw(canvas);

                    // Always writes the same file name in external storage, overwriting any
                    // earlier shared image.
                    outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "news.jpg"));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // Set only after the write and close succeed. An IOException is logged and the
                    // share goes on as text only.
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File file = new File(Environment.getExternalStorageDirectory(), "news.jpg");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TITLE, "Send News");
                share.putExtra(Intent.EXTRA_TEXT, "Leader News - Read full news https://news.example/newsdetails/" + newsId + "-" + titleFormat
                        + ". Download Leader News app https://app.example/download");
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                // An image that could not be written is left out, so no missing or stale one is sent.
                share.setType(saved ? "image/jpeg" : "text/plain");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (saved)
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                mContext.startActivity(Intent.createChooser(share, "Send Greeting Via"));
                // Restores the controls hidden before drawing. This runs right after the chooser
                // is started, not after the user finishes sharing.
                logoGlobalImg.setVisibility(View.GONE);
                shareNewsGlobalImg.setVisibility(View.VISIBLE);
                moreDetailsGlobalTV.setVisibility(View.VISIBLE);
            }
        }, 10);
    }
}
