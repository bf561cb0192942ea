/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability.
 * Why: that class is not in the play-services 8.4.0 jars on this class path (only
 * ConnectionResult is, and it is used from there), and the Play services app is absent here.
 * Play services is reported as present (ConnectionResult.SUCCESS); the error-handling members
 * work on the codes they are given.
 * Members: only what Registration_Page.checkPlayServices() calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Play services is taken as present: SUCCESS for any context. */
    public int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return ConnectionResult.SUCCESS;
    }

    /** Codes a user can fix by installing, updating or enabling Play services. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * A plain dialog telling the error code; null for SUCCESS (nothing to tell). The request code
     * is kept only in the message, as there is no Play store screen to start here.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services can't be used (error code " + errorCode
                        + ", request " + requestCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
