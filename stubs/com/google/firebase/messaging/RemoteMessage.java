/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging).
 * Why: the Firebase messaging library and push delivery cannot be had here. This version wraps
 * the extras of a "com.google.firebase.MESSAGING_EVENT" intent: "from" is the sender and every
 * other String extra is a data entry.
 * Members: only what MyGcmListenerService calls (getFrom, getData), plus the Bundle constructor
 * the FirebaseMessagingService stand-in uses.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new HashMap<>();
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    sender = value instanceof String ? (String) value : null;
                } else if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
