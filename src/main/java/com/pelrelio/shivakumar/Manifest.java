/*
 * Holds the app's push notification permission name as a string constant.
 */
package com.pelrelio.shivakumar;

public final class Manifest {

    public static final class permission {

        // Push notification-related
        public static final String C2D_MESSAGE = "com.pelrelio.shivakumar.permission.C2D_MESSAGE";

    }
}
