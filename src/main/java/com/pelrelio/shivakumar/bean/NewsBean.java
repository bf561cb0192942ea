/*
 * Holds one news item as String fields plus three lists. Setters assign fields directly, with no
 * copying or validation. Several fields have setters but no getters here: communityId, views,
 * isFavourite, favouritesCount, commentsCount, status, publishedById, reportedById and arrImages.
 * Counts exist as raw text (views, commentsCount) and as display text (viewsStr,
 * commentsCountStr), and the two are set separately.
 */
package com.pelrelio.shivakumar.bean;

import com.pelrelio.shivakumar.fragments.newsDetails.ImageBean;
import com.pelrelio.shivakumar.fragments.newsDetails.RelatedNews;

import java.util.ArrayList;

/**
 * One news item as the server sends it. Values are kept as the JSON text, nothing is parsed or
 * checked. Empty instances are used as list placeholders (header, ad and footer rows), so every
 * field may be null; the cover-image header sets only arrCoverImages.
 */
public class NewsBean {
    /**
     * shortDescription is reached only through getShortDecription and setShortDecription, and
     * favouritesCount only through setFavoritesCount, so a search by field name will miss those
     * accessors.
     */
    private String newsId, heading, heading2, path, shortDescription, description, uploadedBy, uploadDate, categoryName, communityId, views, viewsStr, isFavourite, favouritesCount, commentsCount, commentsCountStr, status, publishedBy, publishedById, publishedByPic, reportedById, reportedByPic;
    /**
     * The three lists are stored by reference: changes the caller makes to a list after setting it
     * show up through this bean.
     */
    private ArrayList<String> arrCoverImages;
    private ArrayList<ImageBean> arrImages;
    private ArrayList<RelatedNews> arrRelatedNews;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeading2() {
        return heading2;
    }

    public void setHeading2(String heading2) {
        this.heading2 = heading2;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Accessor for shortDescription.
     */
    public String getShortDecription() {
        return shortDescription;
    }

    public void setShortDecription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    /**
     * Raw views text; getViewsStr returns the separate display form, which this setter does not
     * touch.
     */
    public void setViews(String views) {
        this.views = views;
    }

    public String getViewsStr() {
        return viewsStr;
    }

    public void setViewsStr(String viewsStr) {
        this.viewsStr = viewsStr;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Stores into favouritesCount.
     */
    public void setFavoritesCount(String favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    /**
     * Raw text only; commentsCountStr is set independently.
     */
    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getCommentsCountStr() {
        return commentsCountStr;
    }

    public void setCommentsCountStr(String commentsCountStr) {
        this.commentsCountStr = commentsCountStr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPublishedBy() {
        return publishedBy;
    }

    public void setPublishedBy(String publishedBy) {
        this.publishedBy = publishedBy;
    }

    public void setPublishedById(String publishedById) {
        this.publishedById = publishedById;
    }

    public String getPublishedByPic() {
        return publishedByPic;
    }

    public void setPublishedByPic(String publishedByPic) {
        this.publishedByPic = publishedByPic;
    }

    public void setReportedById(String reportedById) {
        this.reportedById = reportedById;
    }

    public String getReportedByPic() {
        return reportedByPic;
    }

    public void setReportedByPic(String reportedByPic) {
        this.reportedByPic = reportedByPic;
    }

    /**
     * Returns the stored list itself, or null when it was never set, as on every row except the
     * cover-image header.
     */
    public ArrayList<String> getArrCoverImages() {
        return arrCoverImages;
    }

    public void setArrCoverImages(ArrayList<String> arrCoverImages) {
        this.arrCoverImages = arrCoverImages;
    }

    /**
     * Write-only here: the class has no getter for arrImages.
     */
    public void setArrImages(ArrayList<ImageBean> arrImages) {
        this.arrImages = arrImages;
    }

    /**
     * Null unless set; returns the same list object that was passed in.
     */
    public ArrayList<RelatedNews> getArrRelatedNews() {
        return arrRelatedNews;
    }

    public void setArrRelatedNews(ArrayList<RelatedNews> arrRelatedNews) {
        this.arrRelatedNews = arrRelatedNews;
    }
}
