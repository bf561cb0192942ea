/*
 * Shows a list of videos as cards with a thumbnail, title and description, and plays the tapped
 * video by its id through Activity_Start. The adapter keeps its own copy of the items, and
 * changeData replaces them all. The two Lato typefaces are loaded once in the constructor and then
 * applied by each view holder as it is created.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.bean.VideoItem;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.URLS;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideosRecyclerAdapter extends RecyclerView.Adapter<VideosRecyclerAdapter.MyViewHolder> {

    ArrayList<VideoItem> arrItems = new ArrayList<VideoItem>();
    private final Activity context;
    Typeface type, type_bold;
    LayoutInflater inflater;

    public VideosRecyclerAdapter(Activity context, ArrayList<VideoItem> arrItems) {
        this.context = context;
        this.arrItems.addAll(arrItems);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike the news pager, this clears the old items first, so the list shows only the new ones.
     */
    public void changeData(ArrayList<VideoItem> arrItems) {
        this.arrItems.clear();
        this.arrItems.addAll(arrItems);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.video_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        VideoItem searchResult = arrItems.get(position);

        // A thumbnail that is null, empty or "null" (ignoring case) shows the launcher icon. Any
        // pending load on this recycled view is cancelled first, so an image requested for an
        // earlier item cannot overwrite the icon.
        if (searchResult.getThumbnailURL() == null || searchResult.getThumbnailURL().equals("") ||
                searchResult.getThumbnailURL().equalsIgnoreCase("null")) {
            Picasso.with(context).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.mipmap.ic_launcher);
        } else {
            Picasso
                    .with(context)
                    .load(URLS.IMAGE_BASE_URL + searchResult.getThumbnailURL())
                    .placeholder(R.mipmap.ic_empty_large)
                    .error(R.mipmap.ic_empty_large)
                    .into(holder.thumbnail);
        }
        holder.title.setText(searchResult.getTitle());

        holder.description.setText(searchResult.getDescription());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time to look up the video id when the card is
                // tapped.
                Activity_Start.playYoutubeVideo(context, arrItems.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    /**
     * Declared as an inner class, not static, so the holder can read the adapter's typefaces when
     * it is built.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, description;
        CardView cardView;

        public MyViewHolder(View convertView) {
            super(convertView);
            cardView = (CardView) convertView.findViewById(R.id.cardView);
            thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            title = (TextView) convertView.findViewById(R.id.video_title);
            title.setTypeface(type_bold);
            description = (TextView) convertView.findViewById(R.id.video_description);
            description.setTypeface(type);
        }
    }
}
