package com.pelrelio.shivakumar.bean;

/**
 * The signed-in user's profile as held by the Accounts screen. No values are stored yet; the
 * screen only keeps an instance.
 */
public class ProfileBean {
}
