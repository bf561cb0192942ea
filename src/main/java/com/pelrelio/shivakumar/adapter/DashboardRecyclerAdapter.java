/*
 * Builds the dashboard news feed as a RecyclerView with three row kinds chosen purely by position:
 * a store-promotion row, a native ad row, and post rows for everything else. Post rows split
 * further by position into a cover-image carousel at index 0, a loading footer at the last index,
 * and ordinary news cards in between. Callers append pages through changeData, which keeps one
 * empty NewsBean at the end as the footer, or replace everything through refreshListItems.
 * changeLoadingStatus decides whether that footer shows a spinner on its next bind. Each data
 * method ends with notifyDataSetChanged, so every row is rebound.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

public class DashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String accessToken, userName;
    Typeface type, type_bold;
    AboutImagePagerAdapter pagerAdapter;
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    private final Activity context;
    String newsId;
    LayoutInflater inflater;
    /**
     * Time of the last accepted share click, in elapsedRealtime milliseconds; the starting zero
     * lets the first click through.
     */
    private long mLastClickTime = 0;
    boolean loadingFlag;
    String currentTime = "";
    String civinewsPromoText = "";
    /**
     * Cache of native ads pulled from mAds, indexed by slot. onBindViewHolder only reads or writes
     * slot 1, so one ad is kept and reused whenever the ad row is rebound.
     */
    private NativeAd[] mAd = new NativeAd[5];
    private NativeAdsManager mAds;
    private int POST_TYPE = 1,AD_TYPE=2, DOWNLOAD_APP_TYPE=3;
    /**
     * Position of the ad row; the row just before it (5) is the store-promotion row. Both
     * positions still count against arrNews, so the news items at indexes 5 and 6 are never shown
     * as cards.
     */
    int adPosition1 = 6;

    public DashboardRecyclerAdapter(Activity context, ArrayList<NewsBean> arrNews, NativeAdsManager ads
    , String currentTimeTemp) {
        this.context = context;
        this.arrNews.addAll(arrNews);
        mAds = ads;
        currentTime = currentTimeTemp;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;

    }

    /**
     * Appends a page: drops the trailing empty NewsBean left by the previous call, adds the new
     * items, then appends a fresh empty one as the footer. Example: 10 rows including the footer
     * plus 5 new items gives 9 + 5 + 1 = 15 rows. On an empty list nothing is removed.
     */
    public void changeData(ArrayList<NewsBean> arrNews, String currentTimeTemp, String civinewsPromoText) {
        if (this.arrNews.size() > 0) {
            this.arrNews.remove(this.arrNews.size() - 1);
        }
        this.arrNews.addAll(arrNews);
        NewsBean temp = new NewsBean();
        this.arrNews.add(temp);
        currentTime = currentTimeTemp;
        this.civinewsPromoText = civinewsPromoText;
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given items plus one trailing empty NewsBean as the footer; the
     * promo text is left as it was.
     */
    public void refreshListItems(ArrayList<NewsBean> arrNews, String currentTimeTemp) {
        this.arrNews.clear();
        this.arrNews.addAll(arrNews);
        NewsBean temp = new NewsBean();
        this.arrNews.add(temp);
        currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; the footer spinner picks it up when that row is next bound, for
     * example after the next notifyDataSetChanged.
     */
    public void changeLoadingStatus(Boolean loadingFlagTemp) {
        loadingFlag = loadingFlagTemp;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Chooses the layout and holder from the type returned by getItemViewType, so the casts in
        // onBindViewHolder match the holder they receive.
        if(viewType == AD_TYPE){
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_news_details, parent, false);
            holder = new AdHolder(inflatedView);
        }else if(viewType == DOWNLOAD_APP_TYPE){
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_app_list_item, parent, false);
            holder = new DownloadAppHolder(inflatedView);
        }else {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_list_item, parent, false);
            holder = new MyViewHolder(inflatedView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainHolder, final int position) {
        if(mainHolder.getItemViewType() == AD_TYPE) {
            // Always uses slot 1 of the cache: it binds the cached ad if present, else pulls the
            // next ad from a loaded manager and caches it, else binds null so the holder shows its
            // loading text.
            int i = 1;
            if(position == adPosition1) {
                i = 1;
            }
            if (mAd.length >= i && mAd[i] != null) {
                ((AdHolder) mainHolder).bindView(mAd[i], context);
            } else if (mAds != null && mAds.isLoaded()) {
                mAd[i] = mAds.nextNativeAd();
                ((AdHolder) mainHolder).bindView(mAd[i], context);
            } else {
                ((AdHolder) mainHolder).bindView(null, context);
            }
        }else if(mainHolder.getItemViewType() == DOWNLOAD_APP_TYPE){
            DownloadAppHolder holder =(DownloadAppHolder)mainHolder;
            // Html.fromHtml renders the promo text set by the last changeData call; before any
            // such call it is empty.
            holder.appDesc2.setText(Html.fromHtml(civinewsPromoText));
            holder.downloadCN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store listing through a market: URI. Without an app that handles
                    // it, startActivity throws ActivityNotFoundException and a toast is shown
                    // instead.
                    Uri uri = Uri.parse("market://details?id=com.civic.civicnews");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Cou ldn't launch the market",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else {
            MyViewHolder holder = (MyViewHolder) mainHolder;
            // Visibilities are reset because recycled holders keep whatever state the last bound
            // position left behind.
            holder.topImgLayout.setVisibility(View.VISIBLE);
            holder.allNewsCV.setVisibility(View.VISIBLE);
            // The last position is the loading footer: both the card and the carousel are hidden,
            // and only the spinner may show, depending on loadingFlag.
            if (position == arrNews.size() - 1) {
                holder.allNewsCV.setVisibility(View.GONE);
                holder.topImgLayout.setVisibility(View.GONE);
                if (loadingFlag) {
                    holder.progressent.setVisibility(View.VISIBLE);
                } else {
                    holder.progressent.setVisibility(View.GONE);
                }

            } else {
                holder.topImgLayout.setVisibility(View.VISIBLE);

                // Position 0 shows the cover carousel built from that item's cover image list; a
                // new pager adapter is created on every bind.
                if (position == 0) {
                    holder.topImgLayout.setVisibility(View.VISIBLE);
                    holder.allNewsCV.setVisibility(View.GONE);
                    pagerAdapter = new AboutImagePagerAdapter(context, arrNews.get(position).getArrCoverImages());
                    holder.viewPager.setAdapter(pagerAdapter);
                    holder.tabLayout.setupWithViewPager(holder.viewPager);
                    // The activity must be a LandingScreenTemp, since the click casts it to open
                    // the news menu item.
                    holder.viewMoreNewsTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((LandingScreenTemp) context).findMenuItemFromFragment(R.id.nav_news);
                        }
                    });
                } else {
                    holder.topImgLayout.setVisibility(View.GONE);
                    holder.allNewsCV.setVisibility(View.VISIBLE);
                    holder.newsHeaderTV.setText(arrNews.get(position).getHeading2());
                    // The relative time needs both the item's upload date and currentTime to be
                    // non-null, non-empty and not the text "null". Otherwise the date is blanked,
                    // so a recycled row shows no stale value.
                    if (arrNews.get(position).getUploadDate() != null && !arrNews.get(position).getUploadDate().equals("") &&
                            !arrNews.get(position).getUploadDate().equals("null") && currentTime != null && !currentTime.equals("") &&
                            !currentTime.equals("null")) {
                        holder.newsDateTV.setText(Utils.getTime(currentTime, arrNews.get(position).getUploadDate()));
                    } else {
                        holder.newsDateTV.setText("");
                    }
                    // Applies the same presence test to the image path; without one, the image
                    // view is hidden rather than showing a placeholder.
                    if (arrNews.get(position).getPath() != null && !arrNews.get(position).getPath().equals("") &&
                            !arrNews.get(position).getPath().equals("null")) {
                        holder.newsImg.setVisibility(View.VISIBLE);
                        Picasso.with(context).
                                load(URLS.IMAGE_BASE_URL + arrNews.get(position).getPath()).
                                placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error)

                                .into(holder.newsImg);
                    } else {
                        holder.newsImg.setVisibility(View.GONE);
                    }
                }

                holder.shareNewsTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newsId = arrNews.get(position).getNewsId();
                        // Debounce: a click that comes within Constants.clickWaitingTime of the
                        // last accepted share is ignored. Because mLastClickTime is shared, this
                        // holds across all rows.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Utils.shareNews(context, arrNews.get(position).getNewsId(), arrNews.get(position).getHeading());
                    }
                });


                holder.allNewsCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the item at click time using the bound position, then opens the
                        // news detail screen for its id.
                        newsId = arrNews.get(position).getNewsId();
                        Activity_Start.newsDetails(context, newsId, Constants.NEWS_DETAILS_NEWS, true);
                    }
                });
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example with adPosition1 = 6: position 5 gives DOWNLOAD_APP_TYPE, 6 gives AD_TYPE, and
        // every other position gives POST_TYPE.
        return position==adPosition1-1? DOWNLOAD_APP_TYPE:
                position==adPosition1? AD_TYPE:
                        POST_TYPE;
    }


    @Override
    public int getItemCount() {
        // Counts every list entry, including the trailing footer entry and the entries at the
        // promo and ad positions.
        return arrNews.size();
    }

    /**
     * Inner rather than static because it applies the adapter's typefaces while looking up the
     * post-row views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressent;
        TextView latestNewsHeaderTV, viewMoreNewsTV, shareNewsTV, newsHeaderTV, newsDateTV;
        ViewPager viewPager;
        TabLayout tabLayout;
        CardView allNewsCV;
        RelativeLayout topImgLayout;
        ImageView newsImg;


        public MyViewHolder(View convertView) {
            super(convertView);

            progressent = (ProgressBar)convertView. findViewById(R.id.progressent);
            latestNewsHeaderTV = (TextView)convertView. findViewById(R.id.latestNewsHeaderTV);
            latestNewsHeaderTV.setTypeface(type);
            viewMoreNewsTV = (TextView)convertView. findViewById(R.id.viewMoreNewsTV);
            viewMoreNewsTV.setTypeface(type);
            viewPager = (ViewPager)convertView. findViewById(R.id.pager);
            tabLayout = (TabLayout)convertView. findViewById(R.id.tabDots);
            allNewsCV = (CardView)convertView. findViewById(R.id.allNewsCV);
            topImgLayout = (RelativeLayout)convertView. findViewById(R.id.topImgLayout);
            newsImg = (ImageView)convertView. findViewById(R.id.newsImg);
            shareNewsTV = (TextView)convertView. findViewById(R.id.shareNewsTV);
            shareNewsTV.setTypeface(type_bold);
            newsHeaderTV = (TextView)convertView. findViewById(R.id.newsHeaderTV);
            newsHeaderTV.setTypeface(type_bold);
            newsDateTV = (TextView)convertView. findViewById(R.id.newsDateTV);
            newsDateTV.setTypeface(type);
        }


    }

    /**
     * Holds the promotion row's title, its HTML-rendered description and the tappable download
     * image.
     */
    class DownloadAppHolder extends RecyclerView.ViewHolder {
        TextView appTitle2, appDesc2;
        ImageView downloadCN;



        public DownloadAppHolder(View convertView) {
            super(convertView);
            downloadCN = (ImageView)convertView.findViewById(R.id.downloadCN);
            appTitle2 = (TextView)convertView.findViewById(R.id.appTitle2);
            appTitle2.setTypeface(type_bold);
            appDesc2 = (TextView)convertView.findViewById(R.id.appDesc2);
            appDesc2.setTypeface(type);
        }


    }

    // Ad holder
    public static class AdHolder extends RecyclerView.ViewHolder {
        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        MediaView nativeAdMedia;
        TextView nativeAdSocialContext;
        TextView nativeAdBody;
        Button nativeAdCallToAction;
        LinearLayout adChoicesContainer, native_ad_unit;

        public AdHolder(View view) {
            super(view);
            nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            nativeAdMedia = (MediaView) view.findViewById(R.id.native_ad_media);
            nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
            native_ad_unit = (LinearLayout) view.findViewById(R.id.native_ad_unit);
        }

        /**
         * With no ad, only the title and body get placeholder text. Otherwise it fills the text,
         * media and icon, and replaces any AdChoices view left from a previous bind so they do not
         * stack. It also registers the whole unit so taps reach the ad.
         */
        public void bindView(NativeAd ad, Activity mContext) {
            if (ad == null) {
                nativeAdTitle.setText("loading...");
                nativeAdBody.setText("Ad is not loaded.");
            } else {
                // Setting the Text
                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdBody.setText(ad.getAdBody());
                nativeAdSocialContext.setText(ad.getAdSocialContext());
                nativeAdCallToAction.setText(ad.getAdCallToAction());

                // Setting the media and downloading the ad icon.
                nativeAdMedia.setNativeAd(ad);
                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                // Add adChoices icon
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, ad, true);
                adChoicesContainer.addView(adChoicesView);
                // Register the whole ad unit to listen for clicks.
                ad.registerViewForInteraction(native_ad_unit);
            }
        }
    }

}
