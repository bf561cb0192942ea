/*
 * String constants naming the keys of posted request fields, grouped by feature with blank lines.
 * Nothing here is computed or mutable, and only the string values matter, so constants with equal
 * values name the same key.
 */
package com.pelrelio.shivakumar.utils;

public class POST_VALUES {
    public static final String POST_NEWS_RATING_ID = "newsRatingId";

    public static final String POST_USERNAME = "userName";
    public static final String POST_ACTIVATION_CODE = "activationCode";
    /**
     * POST_PASSWORD, POST_NAME_PWD and POST_NEW_PASSWORD all hold "password", so any of them
     * yields the same key. Editing one value does not change the others.
     */
    public static final String POST_PASSWORD = "password";

    /**
     * POST_PLATFORM and POST_NAME_PLATFORM both hold "platform".
     */
    public static final String POST_PLATFORM = "platform";
    public static final String POST_GCMID = "gcmid";

    public static final String POST_PAGE_NUMBER = "pageNo";
    public static final String POST_NEWS_ID = "newsId";

    public static final String POST_NAME = "name";
    /**
     * Distinct from POST_PHONE below, whose key is "phoneNo"; the two are not interchangeable.
     */
    public static final String POST_PHONE_NUMBER = "phoneNumber"; // phoneNumber
    public static final String POST_IS_REGISTER = "isRegister"; // isRegister
    public static final String POST_IMAGE_URL = "imageUrl";
    public static final String POST_IMAGE_PATH = "imagePath";
    /**
     * This is the first file/flag pair. The discussion group defines a second pair under different
     * keys, file2 and isPhoto2.
     */
    public static final String POST_IS_PHOTO = "isPhoto";
    public static final String POST_FILE = "file1";

    public static final String POST_NAME_ACCESS_TOKEN = "accessToken";
    public static final String POST_NAME_FULL_NAME = "fullName";
    public static final String POST_NAME_LASTNAME = "lastName";
    public static final String POST_NAME_EMAIL = "email";
    public static final String POST_NAME_PWD = "password";
    public static final String POST_NAME_AGE = "age";
    public static final String POST_NAME_GENDER = "gender";
    public static final String POST_NAME_PLATFORM = "platform";
    public static final String POST_NAME_BIRTHDAY = "birthday";

    public static final String POST_OLD_PASSWORD = "oldPassword";
    /**
     * Same value as POST_PASSWORD. Among the password constants only POST_OLD_PASSWORD has a key
     * of its own.
     */
    public static final String POST_NEW_PASSWORD = "password";

    public static final String POST_UPLOAD_DATE = "uploadDate";
    public static final String POST_ORDER_BY = "orderBy";

    public static final String POST_CATEGORY_ID = "categoryId";
    public static final String POST_STATUS = "status";

    public static final String POST_E_LOCAL_ID = "eLocalId";
    public static final String POST_SEARCH_KEY = "searchKey";

    public static final String POST_LATITUDE = "latitude";
    public static final String POST_LONGITUDE = "longitude";

    public static final String POST_NAME_DESCRIPTION = "description";
    public static final String POST_NAME_SHORT_DESCRIPTION = "shortDescription";

    public static final String POST_LOCATION = "location";
    public static final String POST_COMPLAINT_DATE = "complaintdate";
    public static final String POST_SOURCE = "source";
    public static final String POST_COMMUNITY_ID = "communityId";
    public static final String POST_COMMUNITY_TYPE = "communityType";

    public static final String POST_PHONE = "phoneNo";
    public static final String POST_MESSAGE = "message";

    public static final String POST_NAME_IS_UP_VOTE = "isUpVote";

    public static final String POST_DETAILS = "details";
    public static final String POST_ADDRESSEDTO = "addressedTo";

    public static final String POST_NAME_DISCUSSION_ID = "discussionId";
    public static final String POST_NAME_SUBMIT_DISCUSSION_FILE2 = "file2";
    public static final String POST_NAME_SUBMIT_DISCUSSION_IS_PHOTO = "isPhoto2";
    public static final String POST_NAME_COMMENT = "comment";

    public static final String POST_NAME_REPLY = "reply";

    public static final String POST_NAME_DISCUSSION = "discussion";
    public static final String POST_NAME_TITLE = "title";
    public static final String POST_NAME_HEADING = "heading";

    //Review
    public static final String POST_NAME_REVIEW = "review";

    //Leader Votes
    public static final String POST_NAME_LEADER_ID = "leaderId";


    /**
     * Plain keys with no feature prefix; POST_STATUS_DATE is a separate key from POST_STATUS.
     */
    public static final String POST_DATE = "date";
    public static final String POST_CITY = "city";
    public static final String POST_AREA = "area";
    public static final String POST_STATE = "state";
    public static final String POST_STATUS_DATE = "statusDate";


}
