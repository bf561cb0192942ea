/*
 * Backs a RecyclerView that shows one discussion thread as a single list of identical rows, each
 * row switching its own sections on or off by position. Index 0 holds the discussion itself and
 * fills the header section. The indices after it hold replies and fill the reply card. The last
 * index is a blank footer bean that only shows a loading spinner. The owner pages in data through
 * changeData, inserts a freshly posted reply through refreshListItems, and mirrors like toggles
 * through changeLikeStatus. Tap handling goes back to the owner through the two listener
 * interfaces, which must be registered before any row can be tapped.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.DiscussionDetailsBean;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.CropCircleTransformation;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DiscussionDetailsAdapter extends RecyclerView.Adapter<DiscussionDetailsAdapter.MyViewHolder> {
    private final Activity context;
    LayoutInflater inflater;
    Typeface type, type_bold;
    /**
     * Count of published replies, supplied by the caller; the header shows "No Reply yet" when it
     * is 0 and "Replies" otherwise.
     */
    int publishedReplyCount = 0;
    /**
     * Time of the last accepted like tap, shared by every row, so the debounce applies across the
     * whole list.
     */
    private long mLastClickTime = 0;
    /**
     * Server-side "now", used as the reference point when a created or reply date is turned into
     * relative text.
     */
    String currentTime;
    ArrayList<DiscussionDetailsBean> arrItems;
    /**
     * Controls only the footer spinner; it starts true so the spinner shows until the caller
     * reports that loading has finished.
     */
    boolean loadingFlag;
    int pageNo = 1;

    DiscussionDetailsAdapter.LikeDiscussionListener mLikeDiscussionClick;
    DiscussionDetailsAdapter.ReplyDiscussionListener mReplyDiscussionClick;

    /**
     * Copies the given items into a list this adapter owns and loads both Lato typefaces once. The
     * typefaces must exist before any MyViewHolder is built, because every holder applies them.
     */
    public DiscussionDetailsAdapter(Activity context, ArrayList<DiscussionDetailsBean> arrItemsTemp, String currentTimeTemp) {
        this.arrItems = new ArrayList<>();
        this.context = context;
        this.arrItems.addAll(arrItemsTemp);
        this.currentTime = currentTimeTemp;
        this.type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        this.type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadingFlag = true;
    }

    /**
     * Appends one page. It assumes the current last entry is the footer, drops it, adds the new
     * items, then adds a new empty bean as the footer. Example: header, 2 replies and a footer
     * (size 4) plus a page of 3 gives header, 5 replies and a footer (size 7).
     */
    public void changeData(ArrayList<DiscussionDetailsBean> arrItemsTemp, String currentTimeTemp, int count, int pageNumber) {
        if (arrItems.size() > 0) {
            arrItems.remove(arrItems.size() - 1); // remove the trailing progress bar placeholder
        }

        arrItems.addAll(arrItemsTemp);
        DiscussionDetailsBean temp = new DiscussionDetailsBean();
        this.arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        this.publishedReplyCount = count;
        this.pageNo = pageNumber;

        notifyDataSetChanged();
    }

    /**
     * Puts a just-posted reply at index 1, directly under the header, so it appears first. The
     * header's numeric reply count and its display string are then updated together so the summary
     * line stays consistent.
     */
    public void refreshListItems(DiscussionDetailsBean tempObj, String currentTimeTemp, int count) {
        arrItems.add(1, tempObj);
        this.currentTime = currentTimeTemp;
        this.publishedReplyCount = count;
        arrItems.get(0).setReplyCount(count);
        arrItems.get(0).setReplyCountStr(Utils.parseViews(arrItems.get(0).getReplyCount()));
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new value only shows the next time the footer is
     * bound.
     */
    public void changeLoadingStatus(Boolean loadingFlagTemp) {
        this.loadingFlag = loadingFlagTemp;

    }

    /**
     * Status "Y" adds one like and any other value removes one. The display string is rebuilt from
     * the new number each time. Example: 4 likes with "Y" becomes 5, and the new status is stored
     * so the button label flips on redraw.
     */
    public void changeLikeStatus(int position, String status) {
        if (status.equalsIgnoreCase("Y")) {
            arrItems.get(position).setLikesCount(arrItems.get(position).getLikesCount() + 1);
            arrItems.get(position).setLikesCountStr(Utils.parseViews(arrItems.get(position).getLikesCount()));
        } else {
            arrItems.get(position).setLikesCount(arrItems.get(position).getLikesCount() - 1);
            arrItems.get(position).setLikesCountStr(Utils.parseViews(arrItems.get(position).getLikesCount()));
        }

        arrItems.get(position).setLikeStatus(status);
        notifyDataSetChanged();
    }

    /**
     * Every position inflates the same layout; onBindViewHolder decides which sections are
     * visible, so there is no view-type split.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.discussion_details_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // The final index is always treated as the footer: both content sections are hidden, and
        // the spinner follows loadingFlag.
        if (position == arrItems.size() - 1) {
            myViewHolder.otherReplyCV.setVisibility(View.GONE);
            myViewHolder.headerLayout.setVisibility(View.GONE);
            if (loadingFlag)
                myViewHolder.progressent.setVisibility(View.VISIBLE);
            else
                myViewHolder.progressent.setVisibility(View.GONE);
        } else {
            myViewHolder.progressent.setVisibility(View.GONE);

            final DiscussionDetailsBean temp = arrItems.get(position);
            // Position 0 is the discussion itself, so only the header section is shown for it.
            if (position == 0) {
                myViewHolder.headerLayout.setVisibility(View.VISIBLE);
                myViewHolder.otherReplyCV.setVisibility(View.GONE);
                myViewHolder.topicTV.setText(temp.getTitle());
                myViewHolder.discussionTV.setText(temp.getDiscussion());
                myViewHolder.byTV.setText("By: " + temp.getFirstName());

                // Picks the summary text by which counts are non-zero. Example: 0 replies and 3
                // likes gives "3 Likes"; 2 replies and 3 likes gives "3 Likes / 2 Replies"; when
                // both are zero the line is hidden.
                if (temp.getReplyCount() == 0 && temp.getLikesCount() == 0) {
                    myViewHolder.noOfReplyTV.setVisibility(View.GONE);
                } else {
                    myViewHolder.noOfReplyTV.setVisibility(View.VISIBLE);
                    if (temp.getReplyCount() == 0) {
                        myViewHolder.noOfReplyTV.setText(temp.getLikesCountStr() + " Likes");
                    } else if (temp.getLikesCount() == 0) {
                        myViewHolder.noOfReplyTV.setText(temp.getReplyCountStr() + " Replies");
                    } else {
                        myViewHolder.noOfReplyTV.setText(temp.getLikesCountStr() + " Likes / " + temp.getReplyCountStr() + " Replies");
                    }
                }

                // The liked state is matched on "Y" without regard to case; any other value,
                // including an empty one, shows the un-liked icon and the "Like" label.
                if (temp.getLikeStatus().equalsIgnoreCase("Y")) {
                    myViewHolder.likeImg.setImageResource(R.mipmap.upvote_s);
                    myViewHolder.likeTV.setText("Unlike");
                } else {
                    myViewHolder.likeImg.setImageResource(R.mipmap.upvote);
                    myViewHolder.likeTV.setText("Like");
                }

                if (publishedReplyCount == 0) {
                    myViewHolder.replyHeaderTV.setText("No Reply yet");
                } else {
                    myViewHolder.replyHeaderTV.setText("Replies");
                }

                // Relative time is shown only when both the created date and currentTime are
                // non-null, non-empty and not the literal text "null"; otherwise the date is
                // blanked so stale text from a recycled row does not remain.
                if (temp.getCreatedDate() != null && !temp.getCreatedDate().equals("") && !temp.getCreatedDate().equalsIgnoreCase("null") && currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null")) {
                    myViewHolder.dateTV.setText(Utils.getTime(currentTime, temp.getCreatedDate()));
                } else {
                    myViewHolder.dateTV.setText("");
                }

                // Image paths are relative and get joined to the image base URL; a path that fails
                // to load falls back to the empty placeholder.
                if (temp.getImagePath() != null && !temp.getImagePath().equals("") && !temp.getImagePath().equalsIgnoreCase("null")) {
                    Picasso.with(context).load(URLS.IMAGE_BASE_URL + temp.getImagePath()).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(myViewHolder.topicImg);
                } else {
                    myViewHolder.topicImg.setVisibility(View.GONE);
                }

                // Both branches apply the circle crop, so a missing profile picture still shows
                // the default image in the same round shape.
                if (temp.getProfilePic() != null && !temp.getProfilePic().equals("") && !temp.getProfilePic().equalsIgnoreCase("null")) {
                    Picasso.with(context)
                            .load(URLS.IMAGE_BASE_URL + temp.getProfilePic())
                            .transform(new CropCircleTransformation())
                            .placeholder(R.mipmap.default_pic)
                            .error(R.mipmap.default_pic)
                            .into(myViewHolder.byUserImg);
                } else {
                    Picasso.with(context)
                            .load(R.mipmap.default_pic)
                            .transform(new CropCircleTransformation())
                            .error(R.mipmap.default_pic)
                            .into(myViewHolder.byUserImg);
                }

                // Opens the full image screen with the relative path as stored, not the joined
                // URL.
                myViewHolder.topicImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity_Start.imageDetails(context, temp.getImagePath());
                    }
                });
            } else {
                // Every index between the header and the footer is a reply and uses the reply
                // fields of the bean.
                myViewHolder.headerLayout.setVisibility(View.GONE);
                myViewHolder.otherReplyCV.setVisibility(View.VISIBLE);
                myViewHolder.otherUserNameTV.setText(temp.getOtherUserFirstName());
                myViewHolder.commentTV.setText(temp.getReply());
                // Same empty, null and "null" guard as the header date, applied to the reply date.
                if (temp.getReplyDate() != null && !temp.getReplyDate().equals("") && !temp.getReplyDate().equalsIgnoreCase("null") && currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null")) {
                    myViewHolder.commentDateTV.setText(Utils.getTime(currentTime, temp.getReplyDate()));
                } else {
                    myViewHolder.commentDateTV.setText("");
                }
                if (temp.getOtherUserProPic() != null && !temp.getOtherUserProPic().equals("") && !temp.getOtherUserProPic().equalsIgnoreCase("null")) {
                    Picasso.with(context)
                            .load(URLS.IMAGE_BASE_URL + temp.getOtherUserProPic())
                            .transform(new CropCircleTransformation())
                            .placeholder(R.mipmap.default_pic)
                            .error(R.mipmap.default_pic)
                            .into(myViewHolder.otherUserImg);
                } else {
                    Picasso.with(context)
                            .load(R.mipmap.default_pic)
                            .transform(new CropCircleTransformation())
                            .error(R.mipmap.default_pic)
                            .into(myViewHolder.otherUserImg);
                }
            }

            // Wired for both header and reply rows, and passes back the bound position so the
            // owner can call changeLikeStatus with it.
            myViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive within Constants.clickWaitingTime of the last accepted tap
                    // are ignored, which stops a double tap from sending two like toggles. The
                    // comparison uses elapsedRealtime, which keeps counting through deep sleep.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                        return;
                    }

                    mLastClickTime = SystemClock.elapsedRealtime();
                    // The listener is dereferenced without a check, so setOnLikeClick must have
                    // been called before any tap.
                    mLikeDiscussionClick.onClick(temp.getDiscussionId(), temp.getLikeStatus(), position);
                }
            });

            myViewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries no row data; the owner decides where the reply goes. setOnReplyClick
                    // must have been called first.
                    mReplyDiscussionClick.onClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    public void setOnLikeClick(DiscussionDetailsAdapter.LikeDiscussionListener likeDiscussionTemp) {
        this.mLikeDiscussionClick = likeDiscussionTemp;
    }

    public void setOnReplyClick(DiscussionDetailsAdapter.ReplyDiscussionListener replyDiscussionTemp) {
        this.mReplyDiscussionClick = replyDiscussionTemp;
    }

    /**
     * Finds every sub-view once per inflated row and sets its typeface here rather than on each
     * bind. Header text uses the bold face; date, comment and counter text use the regular face.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressent;
        LinearLayout headerLayout;
        CardView otherReplyCV;
        ImageView topicImg, likeImg;
        TextView replyHeaderTV, topicTV, discussionTV, byTV, dateTV;
        CircleImageView byUserImg, otherUserImg;
        TextView otherUserNameTV, commentTV, commentDateTV, noOfReplyTV, likeTV;
        LinearLayout likeLayout, replyLayout;

        public MyViewHolder(View convertView) {
            super(convertView);

            progressent = (ProgressBar) convertView.findViewById(R.id.progressent);
            headerLayout = (LinearLayout) convertView.findViewById(R.id.headerLayout);
            otherReplyCV = (CardView) convertView.findViewById(R.id.otherReplyCV);
            topicImg = (ImageView) convertView.findViewById(R.id.topicImg);
            likeImg = (ImageView) convertView.findViewById(R.id.likeImg);
            replyHeaderTV = (TextView) convertView.findViewById(R.id.replyHeaderTV);
            replyHeaderTV.setTypeface(type_bold);
            topicTV = (TextView) convertView.findViewById(R.id.topicTV);
            topicTV.setTypeface(type_bold);
            discussionTV = (TextView) convertView.findViewById(R.id.discussionTV);
            discussionTV.setTypeface(type_bold);
            byTV = (TextView) convertView.findViewById(R.id.byTV);
            byTV.setTypeface(type_bold);
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            dateTV.setTypeface(type);
            byUserImg = (CircleImageView) convertView.findViewById(R.id.byUserImg);
            otherUserImg = (CircleImageView) convertView.findViewById(R.id.otherUserImg);
            otherUserNameTV = (TextView) convertView.findViewById(R.id.otherUserNameTV);
            otherUserNameTV.setTypeface(type);
            commentTV = (TextView) convertView.findViewById(R.id.commentTV);
            commentTV.setTypeface(type);
            commentDateTV = (TextView) convertView.findViewById(R.id.commentDateTV);
            commentDateTV.setTypeface(type);
            noOfReplyTV = (TextView) convertView.findViewById(R.id.noOfReplyTV);
            noOfReplyTV.setTypeface(type);
            likeTV = (TextView) convertView.findViewById(R.id.likeTV);
            likeTV.setTypeface(type);
            likeLayout = (LinearLayout) convertView.findViewById(R.id.likeLayout);
            replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
        }
    }

    /**
     * Receives the discussion id, the current like status (before the toggle) and the row
     * position, so the owner can send the toggle and then update the list.
     */
    public interface LikeDiscussionListener {
        void onClick(String discussionId, String likeStatus, int position);
    }

    /**
     * Fired with no arguments when the reply area of any content row is tapped.
     */
    public interface ReplyDiscussionListener {
        void onClick();
    }
}
