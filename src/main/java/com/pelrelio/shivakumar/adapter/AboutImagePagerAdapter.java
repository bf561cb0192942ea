/*
 * Supplies the pages of an image carousel: each page inflates a layout holding one ImageView and
 * fills it from a list of relative image paths. The ViewPager asks instantiateItem for pages by
 * position, uses the returned view itself as the page key, and hands that key back to destroyItem
 * when the page leaves its window.
 */
package com.pelrelio.shivakumar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.shivakumar.R;
import com.pelrelio.shivakumar.utils.URLS;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AboutImagePagerAdapter extends PagerAdapter {
    protected Activity mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> arrImage = new ArrayList<>();


    public AboutImagePagerAdapter(Activity context, ArrayList<String> arrImage) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the given paths into the adapter's own list, so later changes to the caller's
        // list do not alter the page count.
        this.arrImage.addAll(arrImage);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the about_image_adapter layout root is a RelativeLayout, the same
        // assumption isViewFromObject makes.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.about_image_adapter, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // A path counts as present only if it is non-null, non-empty and not the literal text
        // "null"; otherwise the large empty icon is shown and no network request is made.
        if (arrImage.get(position) != null && !arrImage.get(position).equals("") &&
                !arrImage.get(position).equalsIgnoreCase("null")) {
            Picasso.with(mContext).
                    load(URLS.IMAGE_BASE_URL + arrImage.get(position))
                    .placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error)
                    .into(imageView);
        }else{
            imageView.setImageResource(R.mipmap.ic_empty_large);
        }
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return arrImage.size();
    }
}
