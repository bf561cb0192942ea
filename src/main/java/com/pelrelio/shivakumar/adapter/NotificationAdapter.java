/*
 * Shows notifications in a RecyclerView, one row per NotificationsBean, with the time shown
 * relative to a server-supplied current time. changeData replaces the whole list and that time
 * together. Taps pass the row's type, target id, text and image path to a registered
 * OnItemClickListener, which must be set before rows can be tapped.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.NotificationsBean;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the notifications, with no footer or extra rows, so getItemCount
     * equals its size.
     */
    ArrayList<NotificationsBean> alist = new ArrayList<>();
    private final Activity context;
    LayoutInflater inflater;

    Typeface type,type_bold;
    String currentTime;


    /**
     * Copies the given items and loads both Lato fonts once; the ViewHolder constructor reads
     * these fonts, so they must exist before any row is created.
     */
    public NotificationAdapter(Activity ctxt, ArrayList<NotificationsBean> alistTemp,
                               String currentTimeTemp) {
        this.context = ctxt;
        this.alist.addAll(alistTemp);
        this.currentTime = currentTimeTemp;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        type = Typeface.createFromAsset(ctxt.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(ctxt.getAssets(), "font/Lato-Bold.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Unlike the discussion adapter, this adds no placeholder entry; the list becomes exactly the
     * given items.
     */
    public void changeData(ArrayList<NotificationsBean> alistTemp, String currentTimeTemp) {
        this.alist.clear();
        this.alist.addAll(alistTemp);
        this.currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        NotificationsBean temp = alist.get(position);
        holder.notificationHeaderTV.setText(alist.get(position).getNotification());
        holder.notificationDetailsTV.setText(alist.get(position).getDescription());
        String date = alist.get(position).getCreateDate();
        if(date != null && !date.equalsIgnoreCase("null") && !date.equalsIgnoreCase("")) {
            holder.notificationTimeTV.setText(Utils.parseDate(date));
        } else {
            holder.notificationTimeTV.setText(date);
        }

        // The time text that stays on screen comes from this block: the relative time from
        // Utils.getTime when both the creation date and currentTime are non-empty and not "null",
        // otherwise blank.
        if(date != null && !date.equals("") && !date.equals("null") &&
                currentTime != null && !currentTime.equals("") && !currentTime.equals("null")) {
            holder.notificationTimeTV.setText(Utils.getTime(currentTime, date));
        } else {
            holder.notificationTimeTV.setText("");
        }

        // Rows whose type is 15 hide the image area entirely. Other rows show it, using ic_empty
        // when there is no path and ic_error when loading fails.
        if(temp.getType() == 15) {
            holder.notificationImgLayout.setVisibility(View.GONE);
        } else {
            holder.notificationImgLayout.setVisibility(View.VISIBLE);
            String imagePath = temp.getImagePath();
            if(imagePath != null && !imagePath.equalsIgnoreCase("null") && !imagePath.equals("")) {
                Picasso.with(context).
                        load(URLS.IMAGE_BASE_URL + imagePath)
                        .placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(holder.notificationImg);
            } else {
                holder.notificationImg.setImageResource(R.mipmap.ic_empty);
            }
        }

        // Reads the bean again at click time from the captured position, so the listener gets the
        // values held at that index when tapped.
        holder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsBean temp = alist.get(position);
                mOnItemClickListener.onClick(temp.getType(),temp.getTargetId(),temp.getNotification(),temp.getDescription(),temp.getImagePath());
            }
        });
    }

    NotificationAdapter.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        this.mOnItemClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return alist.size();
    }

    /**
     * Uses the position as the item id, so ids follow list order rather than identifying a
     * notification.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout notificationLayout;
        RelativeLayout notificationImgLayout;
        TextView notificationHeaderTV, notificationDetailsTV, notificationTimeTV, shareTV;
        ImageView notificationImg;

        public ViewHolder(View itemView) {
            super(itemView);
            notificationLayout = (LinearLayout)itemView.findViewById(R.id.notificationLayout);
            notificationImgLayout = (RelativeLayout) itemView.findViewById(R.id.notificationImgLayout);
            notificationImg = (ImageView) itemView.findViewById(R.id.notificationImg);
            notificationHeaderTV = (TextView)itemView.findViewById(R.id.notificationHeaderTV);
            notificationHeaderTV.setTypeface(type_bold);
            notificationDetailsTV = (TextView)itemView.findViewById(R.id.notificationDetailsTV);
            notificationDetailsTV.setTypeface(type);
            notificationTimeTV = (TextView)itemView.findViewById(R.id.notificationTimeTV);
            notificationTimeTV.setTypeface(type);
        }
    }

    /**
     * Receives the tapped notification's fields unchanged, including an image path that may be
     * null, empty or "null".
     */
    public interface OnItemClickListener {
        void onClick(int type,String targetId,String notification,String description,String imagePath);
    }
}
