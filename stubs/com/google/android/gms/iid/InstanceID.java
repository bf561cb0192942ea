/*
 * Stand-in for com.google.android.gms.iid.InstanceID (Google Play services instance ID).
 * Why: the Play services instance-ID library and the Play services app it talks to cannot be
 * had here. This version makes a random token (UUID based) the first time a token is asked for
 * an (authorizedEntity, scope) pair, keeps it in the app's SharedPreferences file
 * "InstanceIDStandIn", and returns that same token on every later call.
 * Members: only what LoginIntentService and RegistrationIntentService call.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "InstanceIDStandIn";
    private static final Object LOCK = new Object();
    private static InstanceID instance;

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        synchronized (LOCK) {
            if (instance == null) {
                Context app = context.getApplicationContext();
                instance = new InstanceID(app != null ? app : context);
            }
            return instance;
        }
    }

    /**
     * Returns the token kept for this sender and scope, making and storing a new random one the
     * first time. The extras are accepted but not needed here.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS: no authorized entity");
        }
        if (scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS: no scope");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            if (!prefs.edit().putString(key, token).commit()) {
                throw new IOException("could not store the token");
            }
            return token;
        }
    }
}
