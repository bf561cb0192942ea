/*
 * Holds an image's id, file path and upload date as plain strings, each filled in by its own
 * setter, with no checking.
 */
package com.pelrelio.shivakumar.fragments.newsDetails;

/**
 * One image of a news item's gallery.
 */
public class ImageBean {
    private String newsImageId, imagePath, uploadDate;

    public void setNewsImageId(String newsImageId) {
        this.newsImageId = newsImageId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }
}
