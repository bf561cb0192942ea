/*
 * Groups ads, a news list and breaking news in three lists that start empty and are never
 * replaced; each setter appends with addAll, so a second call adds duplicates and a null argument
 * throws NullPointerException, while the getters hand out the live lists.
 */
package com.pelrelio.shivakumar.bean;

import java.util.ArrayList;

public class NewsList {

    ArrayList<AdBean> arrAd = new ArrayList<>();
    ArrayList<NewsBean> arrNewsList = new ArrayList<>();
    ArrayList<NewsBean> arrBreakingNews = new ArrayList<>();

    public ArrayList<AdBean> getArrAd() {
        return arrAd;
    }

    public void setArrAd(ArrayList<AdBean> arrAd) {
        this.arrAd.addAll(arrAd);

    }

    public ArrayList<NewsBean> getArrNewsList() {
        return arrNewsList;
    }

    public void setArrNewsList(ArrayList<NewsBean> arrNewsList) {
        this.arrNewsList.addAll(arrNewsList);

    }

    public ArrayList<NewsBean> getArrBreakingNews() {
        return arrBreakingNews;
    }

    public void setArrBreakingNews(ArrayList<NewsBean> arrBreakingNews) {
        this.arrBreakingNews.addAll(arrBreakingNews);

    }
}
