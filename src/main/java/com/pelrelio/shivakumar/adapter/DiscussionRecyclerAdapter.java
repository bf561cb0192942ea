/*
 * Shows a list of discussion posts in a RecyclerView, with native ads placed at the fixed adapter
 * positions 6, 12, 18 and 24. Position 0 is drawn as a create-discussion prompt rather than as a
 * post card. The last entry is a placeholder footer that shows a progress bar while loadingFlag is
 * set. changeData and refreshListItems keep that footer in place whenever the list changes, and
 * changeLikeStatus updates like counts locally. Clicks go to the host LandingScreenTemp or to the
 * two listener interfaces, which callers register through the setters.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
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
import android.widget.TextView;

import com.pelrelio.shivakumar.LandingScreenTemp;
import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.DiscussionBean;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.CropCircleTransformation;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DiscussionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Posts in display order; after changeData or refreshListItems the last element is an empty
     * DiscussionBean that acts as the footer row, and the bean at any ad position is never bound.
     */
    ArrayList<DiscussionBean> arrItems = new ArrayList<>();
    private final Activity context;
    String currentTime,accessToken,newsId,userName;
    boolean loadingFlag,loggedInFlag;
    Typeface type,type_bold;
    LayoutInflater inflater;

    LikeDiscussionListener mLikeDiscussionClick;
    CreateDiscussionListener mOnCreateDiscussionClick;
    /**
     * Time of the last accepted like click, from SystemClock.elapsedRealtime, shared by all rows
     * so one debounce window covers the whole list.
     */
    private long mLastClickTime = 0;
    /**
     * Ads cached by slot index 1 to 4, so a recycled ad row shows the same ad again instead of
     * pulling a new one from the manager.
     */
    private NativeAd[] mAd = new NativeAd[5];
    private NativeAdsManager mAds;
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;
    /**
     * Adapter positions that getItemViewType reports as ad rows; they index the combined list, so
     * the post at that index is replaced by the ad.
     */
    int adPosition1 = 6,adPosition2 = 12,adPosition3 = 18,adPosition4 = 24;

    /**
     * Copies the given items into this adapter's own list without adding a footer bean, and starts
     * with loadingFlag true so the footer shows its spinner.
     */
    public DiscussionRecyclerAdapter(Activity ctxt, ArrayList<DiscussionBean> arrListItemsTemp,NativeAdsManager adsTemp,String currentTimeTemp,boolean loggedInFlag) {
        this.context = ctxt;
        this.arrItems.addAll(arrListItemsTemp);
        this.mAds = adsTemp;
        this.loggedInFlag = loggedInFlag;
        this.currentTime = currentTimeTemp;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Appends a page of posts, assuming the current last entry is the footer; it drops that
     * footer, adds the new items, then adds a fresh footer. For example, 10 posts plus a footer
     * (11 entries) plus 5 new posts gives 16 entries, the last being the footer.
     */
    public void changeData(ArrayList<DiscussionBean> arrListTemp,String currentTimeTemp) {
        if(arrItems.size() > 0)
            arrItems.remove(arrItems.size() - 1);
        arrItems.addAll(arrListTemp);
        DiscussionBean temp = new DiscussionBean();
        arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Replaces all posts with the given list and adds a fresh footer at the end, so the size is
     * the input size plus one.
     */
    public void refreshListItems(ArrayList<DiscussionBean> arrListTemp,String currentTimeTemp) {
        arrItems.clear();
        arrItems.addAll(arrListTemp);
        DiscussionBean temp = new DiscussionBean();
        arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and does not notify, so the footer spinner changes on the footer's next
     * bind.
     */
    public void changeLoadingStatus(Boolean loadingFlagTemp) {
        this.loadingFlag = loadingFlagTemp;
    }

    /**
     * Adjusts the count from the new status without checking the old one: with 9 likes, "Y" gives
     * 10 and any other status gives 8. The display string is rebuilt through Utils.parseViews to
     * match.
     */
    public void changeLikeStatus(int position,String status) {
        if(status.equalsIgnoreCase("Y")) {
            arrItems.get(position).setLikesCount(arrItems.get(position).getLikesCount()+1);
            arrItems.get(position).setLikesCountStr(Utils.parseViews(arrItems.get(position).getLikesCount()));
        } else {
            arrItems.get(position).setLikesCount(arrItems.get(position).getLikesCount()-1);
            arrItems.get(position).setLikesCountStr(Utils.parseViews(arrItems.get(position).getLikesCount()));
        }
        arrItems.get(position).setLikeStatus(status);
        notifyDataSetChanged();
    }

    /**
     * Picks the layout from getItemViewType: ad rows inflate the native ad layout into an
     * AdHolder, and all other rows use the discussion item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == AD_TYPE){
            View inflatedView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_news_details, parent, false);
            holder = new AdHolder(inflatedView);
        } else {
            View inflatedView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.discussion_list_item, parent, false);
            holder = new MyViewHolder(inflatedView);
        }
        return holder;
    }

    /**
     * Ad rows fill from the ad cache or the ads manager. The last position is the footer, position
     * 0 is the create prompt, and every other position binds the post fields and click handlers.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mainHolder, final int position) {
        if(mainHolder.getItemViewType() == AD_TYPE) {
            // Maps the ad position to a cache slot, for example position 18 to slot 3; slot 0 is
            // never chosen.
            int index = 1;
            if(position == adPosition1)
                index = 1;
            else if(position == adPosition2)
                index = 2;
            else if(position == adPosition3)
                index = 3;
            else if(position == adPosition4)
                index = 4;
            // A cached ad for this slot is reused first. Otherwise a loaded manager supplies the
            // next ad, which is stored in the slot. If neither is available, placeholder text is
            // bound.
            if(mAd.length >= index && mAd[index] != null) {
                ((AdHolder) mainHolder).bindView(mAd[index], context);
            } else if(mAds != null && mAds.isLoaded()){
                mAd[index] = mAds.nextNativeAd();
                ((AdHolder) mainHolder).bindView(mAd[index], context);
            } else {
                ((AdHolder) mainHolder).bindView(null, context);
            }
        } else {
            final MyViewHolder holder = (MyViewHolder)mainHolder;
            // The footer row hides both the card and the prompt, and its spinner follows
            // loadingFlag.
            if(position == arrItems.size() - 1) {
                holder.cardView.setVisibility(View.GONE);
                holder.createDiscussionTV.setVisibility(View.GONE);
                if(loadingFlag)
                    holder.progressent.setVisibility(View.VISIBLE);
                else
                    holder.progressent.setVisibility(View.GONE);
            } else {
                holder.progressent.setVisibility(View.GONE);
                // The first row shows only the create-discussion prompt, and the bean at index 0
                // is not displayed.
                if(position == 0) {
                    holder.createDiscussionTV.setVisibility(View.VISIBLE);
                    holder.cardView.setVisibility(View.GONE);
                } else {
                    holder.createDiscussionTV.setVisibility(View.GONE);
                    holder.cardView.setVisibility(View.VISIBLE);
                    DiscussionBean temp = arrItems.get(position);
                    holder.topicTV.setText(Html.fromHtml(temp.getTitle()));
                    holder.discussionTV.setText(Html.fromHtml(temp.getDiscussion()));
                    holder.byTV.setText("By: " + temp.getFirstName());
                    // The counter line is hidden when there are no likes and no replies. Otherwise
                    // it names only the non-zero counts, for example 3 likes and 0 replies shows
                    // "3 Likes".
                    if (temp.getReplyCount() == 0 && temp.getLikesCount() == 0) {
                        holder.noOfReplyTV.setVisibility(View.GONE);
                    } else {
                        holder.noOfReplyTV.setVisibility(View.VISIBLE);
                        if (temp.getReplyCount() == 0) {
                            holder.noOfReplyTV.setText(temp.getLikesCountStr() + " Likes");
                        } else if (temp.getLikesCount() == 0) {
                            holder.noOfReplyTV.setText(temp.getReplyCountStr() + " Replies");
                        } else {
                            holder.noOfReplyTV.setText(temp.getLikesCountStr() + " Likes / " + temp.getReplyCountStr() + " Replies");
                        }
                    }
                    // The like status decides both the icon and the label: "Y" in any case shows
                    // the selected icon and "Unlike".
                    if (temp.getLikeStatus().equalsIgnoreCase("Y")) {
                        holder.likeImg.setImageResource(R.mipmap.upvote_s);
                        holder.likeTV.setText("Unlike");
                    } else {
                        holder.likeImg.setImageResource(R.mipmap.upvote);
                        holder.likeTV.setText("Like");
                    }
                    // A relative time is shown only when both timestamps are present, non-empty
                    // and not the text "null"; otherwise the date is blanked so a recycled row
                    // keeps no old value.
                    if (temp.getCreatedDate() != null && !temp.getCreatedDate().equals("") && !temp.getCreatedDate().equalsIgnoreCase("null") &&
                            currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null")) {
                        holder.dateTV.setText(Utils.getTime(currentTime, temp.getCreatedDate()));
                    } else {
                        holder.dateTV.setText("");
                    }
                    // The topic image is hidden when there is no usable path. Otherwise it loads
                    // from the base URL plus the path, with ic_empty as the placeholder and on
                    // error.
                    if (temp.getImagePath() != null && !temp.getImagePath().equals("") && !temp.getImagePath().equalsIgnoreCase("null")) {
                        holder.topicImg.setVisibility(View.VISIBLE);
                        Picasso.with(context).
                                load(URLS.IMAGE_BASE_URL + temp.getImagePath())
                                .placeholder(R.mipmap.ic_empty)
                                .error(R.mipmap.ic_empty)
                                .into(holder.topicImg);
                    } else {
                        holder.topicImg.setVisibility(View.GONE);
                    }

                    // Avatars are always cropped to a circle, and the default picture is loaded
                    // through the same transformation when no profile path is set.
                    if (temp.getProfilePic() != null && !temp.getProfilePic().equals("") && !temp.getProfilePic().equalsIgnoreCase("null")) {
                        Picasso.with(context).
                                load(URLS.IMAGE_BASE_URL + temp.getProfilePic())
                                .transform(new CropCircleTransformation())
                                .placeholder(R.mipmap.default_pic)
                                .error(R.mipmap.default_pic).into(holder.byUserImg);
                    } else {
                        Picasso.with(context).
                                load(R.mipmap.default_pic)
                                .transform(new CropCircleTransformation())
                                .error(R.mipmap.default_pic).into(holder.byUserImg);
                    }
                }
                // Handlers are set on every bind of every non-footer row and capture this bind's
                // position. The create listener must be registered before the prompt is tapped.
                holder.createDiscussionTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCreateDiscussionClick.onClick();
                    }
                });

                // Casts the hosting Activity to LandingScreenTemp, so this adapter must be hosted
                // by that Activity for card and reply taps to work.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LandingScreenTemp landing = (LandingScreenTemp) context;
                        landing.changeToDiscussionDetails(arrItems.get(position).getDiscussionId(), arrItems.get(position).getReplyCount());
                    }
                });

                // A tap within Constants.clickWaitingTime milliseconds of the last accepted tap is
                // dropped and does not reset the timer; otherwise the listener gets the post id,
                // its current like status and the position.
                holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        mLikeDiscussionClick.onClick(arrItems.get(position).getDiscussionId(), arrItems.get(position).getLikeStatus(), position);
                    }
                });

                holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LandingScreenTemp landing = (LandingScreenTemp) context;
                        landing.changeToDiscussionDetails(arrItems.get(position).getDiscussionId(), arrItems.get(position).getReplyCount());
                    }
                });
            }

        }

    }

    /**
     * Any position equal to one of the four ad positions is an ad row, and every other position is
     * a post row, including position 0 and the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return ((position != adPosition1) && (position != adPosition2) && (position != adPosition3) && (position != adPosition4))?POST_TYPE:AD_TYPE;
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    /**
     * Looks up its views once and applies the bold font to the prompt and topic and the regular
     * font to the other text, so binding never resets fonts.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressent;
        TextView createDiscussionTV,topicTV,discussionTV,byTV,dateTV,replyTV;
        TextView noOfReplyTV,likeTV;
        ImageView topicImg,likeImg;
        CircleImageView byUserImg;
        CardView cardView;
        LinearLayout likeLayout,replyLayout;
        public MyViewHolder(View convertView) {
            super(convertView);
            progressent = (ProgressBar) convertView.findViewById(R.id.progressent);
            cardView = (CardView)convertView.findViewById(R.id.cardView);
            topicImg = (ImageView) convertView.findViewById(R.id.topicImg);
            byUserImg = (CircleImageView) convertView.findViewById(R.id.byUserImg);
            likeImg = (ImageView) convertView.findViewById(R.id.likeImg);
            createDiscussionTV = (TextView) convertView.findViewById(R.id.createDiscussionTV);
            createDiscussionTV.setTypeface(type_bold);
            topicTV = (TextView) convertView.findViewById(R.id.topicTV);
            topicTV.setTypeface(type_bold);
            discussionTV = (TextView) convertView.findViewById(R.id.discussionTV);
            discussionTV.setTypeface(type);
            byTV = (TextView) convertView.findViewById(R.id.byTV);
            byTV.setTypeface(type);
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            dateTV.setTypeface(type);
            replyTV = (TextView) convertView.findViewById(R.id.replyTV);
            replyTV.setTypeface(type);
            noOfReplyTV = (TextView) convertView.findViewById(R.id.noOfReplyTV);
            noOfReplyTV.setTypeface(type);
            likeTV = (TextView) convertView.findViewById(R.id.likeTV);
            likeTV.setTypeface(type);
            likeLayout = (LinearLayout) convertView.findViewById(R.id.likeLayout);
            replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
        }
    }

    /**
     * Holds the views of one native ad row; it is static, so it uses only the Activity passed to
     * bindView.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {

        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        MediaView nativeAdMedia;
        TextView nativeAdSocialContext;
        TextView nativeAdBody;
        Button nativeAdCallToAction;
        LinearLayout adChoicesContainer;
        LinearLayout native_ad_unit;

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
         * With a null ad only the title and body get placeholder text, and other views keep
         * whatever a recycled row last held.
         */
        public void bindView(NativeAd ad,Activity mContext) {
            if(ad == null) {
                nativeAdTitle.setText("loading...");
                nativeAdBody.setText("Ad is not loaded.");
            } else {
                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdBody.setText(ad.getAdBody());
                nativeAdSocialContext.setText(ad.getAdSocialContext());
                nativeAdCallToAction.setText(ad.getAdCallToAction());
                nativeAdMedia.setNativeAd(ad);
                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                // Clears the container first so that rebinding a recycled row does not stack
                // several AdChoices views.
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, ad, true);
                adChoicesContainer.addView(adChoicesView);
                // Registers the whole ad unit layout with the ad SDK so taps on it are handled as
                // ad interactions.
                ad.registerViewForInteraction(native_ad_unit);
            }

        }

    }

    /**
     * The listener is called directly on a prompt tap, so it needs to be set before the list is
     * shown.
     */
    public void setOnCreateDiscussionClick(CreateDiscussionListener createDiscussionObj) {
        this.mOnCreateDiscussionClick = createDiscussionObj;
    }

    public void setOnLikeClick(LikeDiscussionListener likeDiscussionObj) {
        this.mLikeDiscussionClick = likeDiscussionObj;
    }

    public interface CreateDiscussionListener {
        void onClick();
    }

    /**
     * likeStatus is the status before the tap, and position is the row to pass back to
     * changeLikeStatus.
     */
    public interface LikeDiscussionListener {
        void onClick(String discussionId,String likeStatus,int position);
    }
}
