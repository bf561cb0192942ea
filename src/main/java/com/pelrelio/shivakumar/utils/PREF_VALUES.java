/*
 * Keys and defaults for stored user preferences. PREF_ keys name entries, PREFERENCES_NAME names
 * the store, and the GUEST_ values are fixed placeholders for a user who has not signed in.
 */
package com.pelrelio.shivakumar.utils;

public class PREF_VALUES {
    public static final String PREF_IS_FIRST_TIME = "firstTime";
    public static final String PREF_IS_DASHBOARD_SHOWN = "isDashboardShown";
    public static final String PREF_LOGGED_IN = "loggedIn";
    public static final String PREF_IS_PHONE_VERIFIED = "isPhoneVerified";

    public static final String PREF_ACCESS_TOKEN = "accessToken";
    public static final String PREF_PHONENUM = "phonenumber";
    public static final String PREF_FULL_NAME = "fullName";

    public static final String PREF_EMAIL = "email";

    public static final String PREF_USERNAME = "username";
    public static final String PREF_PRO_PIC = "proPic";
    public static final String PREF_USER_ID = "userId";
    public static final String PREF_PLATFORM = "platform";


    public static final String PREFERENCES_NAME = "AppUserPrefs";

    public static final String GUEST_USERNAME = "GUEST";
    public static final String GUEST_PHONE_NO = "GUEST0000000000";
    public static final String GUEST_EMAIL = "GUEST@gmail.com";
    public static final String GUEST_ADDRESS = "";
    public static final String GUEST_EMPTY = "";

    /**
     * Pairs a not-logged-in flag with a first-time flag of true.
     */
    public static final String GUEST_ACCESSTOKEN = "GUEST9087654312";
    public static final boolean GUEST_LOGGED_IN = false;
    public static final boolean GUEST_FIRST_TIME = true;
}
