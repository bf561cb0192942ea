package com.pelrelio.shivakumar.bean;

/**
 * One advert slot of a news list (NewsList.getArrAd). It carries no data yet; ad content comes
 * from the ad network at display time.
 */
public class AdBean {
}
