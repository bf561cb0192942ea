package com.pelrelio.shivakumar.fragments.newsDetails;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of the news reviews (comments) list: picture, name, rating, review text and date. A review
 * written by the logged-in user (its targetUserId equals the userId given) is shown as "You".
 * getNewsReviews.php sends no reference time, so dates are shown absolute (Utils.parseDate).
 */
public class NewsReviewRecyclerAdapter extends RecyclerView.Adapter<NewsReviewRecyclerAdapter.ViewHolder> {

    private final Activity context;
    ArrayList<ReviewsBean> arrReviews = new ArrayList<>();
    LayoutInflater inflater;
    Typeface type, type_bold;
    String userId;

    /**
     * The list is copied, so later changes to the caller's list reach the adapter only through
     * changeData.
     */
    public NewsReviewRecyclerAdapter(Activity context, ArrayList<ReviewsBean> arrReviewsTemp, String userId) {
        this.context = context;
        this.arrReviews.addAll(arrReviewsTemp);
        this.userId = userId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        this.type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
    }

    /**
     * Replaces the whole list.
     */
    public void changeData(ArrayList<ReviewsBean> arrReviewsTemp) {
        this.arrReviews.clear();
        this.arrReviews.addAll(arrReviewsTemp);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.review_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReviewsBean temp = arrReviews.get(position);

        if (userId != null && !isEmpty(userId) && userId.equals(temp.getTargetUserId())) {
            holder.reviewNameTV.setText("You");
        } else if (!isEmpty(temp.getFirstName())) {
            holder.reviewNameTV.setText(temp.getFirstName());
        } else if (!isEmpty(temp.getUserName())) {
            holder.reviewNameTV.setText(temp.getUserName());
        } else {
            holder.reviewNameTV.setText("");
        }

        holder.reviewTV.setText(isEmpty(temp.getReview()) ? "" : temp.getReview());

        // A rating of 0 (a comment without stars) hides the stars.
        if (temp.getRating() > 0) {
            holder.reviewRatingBar.setVisibility(View.VISIBLE);
            holder.reviewRatingBar.setRating(temp.getRating());
        } else {
            holder.reviewRatingBar.setVisibility(View.GONE);
        }

        String date = temp.getReviewDate();
        if (!isEmpty(date)) {
            String parsed = Utils.parseDate(date);
            holder.reviewDateTV.setText(parsed != null ? parsed : date);
        } else {
            holder.reviewDateTV.setText("");
        }

        // CircleImageView does the cropping; noFade because it cannot draw Picasso's fade drawable.
        String pic = temp.getProfilePic();
        if (!isEmpty(pic)) {
            Picasso.with(context)
                    .load(URLS.IMAGE_BASE_URL + pic)
                    .placeholder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic)
                    .noFade()
                    .into(holder.reviewUserImg);
        } else {
            holder.reviewUserImg.setImageResource(R.mipmap.default_pic);
        }
    }

    /** Null, empty and the literal text "null" all count as absent. */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().equals("") || value.equalsIgnoreCase("null");
    }

    @Override
    public int getItemCount() {
        return arrReviews.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView reviewUserImg;
        TextView reviewNameTV, reviewTV, reviewDateTV;
        RatingBar reviewRatingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            reviewUserImg = (CircleImageView) itemView.findViewById(R.id.reviewUserImg);
            reviewNameTV = (TextView) itemView.findViewById(R.id.reviewNameTV);
            reviewNameTV.setTypeface(type_bold);
            reviewRatingBar = (RatingBar) itemView.findViewById(R.id.reviewRatingBar);
            reviewTV = (TextView) itemView.findViewById(R.id.reviewTV);
            reviewTV.setTypeface(type);
            reviewDateTV = (TextView) itemView.findViewById(R.id.reviewDateTV);
            reviewDateTV.setTypeface(type);
        }
    }
}
