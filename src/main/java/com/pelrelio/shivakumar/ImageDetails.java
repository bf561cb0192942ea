/*
 * Shows one remote image in a zoomable view by loading a path passed in the launching intent with
 * Picasso.
 */
package com.pelrelio.shivakumar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelrelio.shivakumar.utils.TouchImageView;
import com.pelrelio.shivakumar.utils.URLS;
import com.squareup.picasso.Picasso;

public class ImageDetails extends AppCompatActivity {

    TouchImageView imageView;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_details);

        // The launching intent must carry an "imagePath" extra, which is appended to
        // IMAGE_BASE_URL with no separator added.
        imagePath = getIntent().getExtras().getString("imagePath");

        imageView = (TouchImageView) findViewById(R.id.imageView);
        // The empty icon shows while loading; the error icon replaces it if loading fails.
        Picasso.with(this)
                .load(URLS.IMAGE_BASE_URL+imagePath)
                .placeholder(R.mipmap.ic_empty)
                .error(R.mipmap.ic_error)
                .into(imageView);
    }
}
