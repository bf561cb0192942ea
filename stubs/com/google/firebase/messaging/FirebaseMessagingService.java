/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
 * Why: the Firebase messaging library and push delivery cannot be had here. This version is a
 * plain Service: an intent with action "com.google.firebase.MESSAGING_EVENT" (as the manifest
 * declares for MyGcmListenerService) is turned into a RemoteMessage from its extras and handed
 * to onMessageReceived on a background thread, one message at a time; the start id is then
 * released with stopSelf(startId).
 * Members: onMessageReceived (overridden by MyGcmListenerService), and the Service members
 * needed to deliver to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final RemoteMessage message = new RemoteMessage(intent.getExtras());
        backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** Called on a background thread for each message; empty here, subclasses override it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    private synchronized ExecutorService backgroundExecutor() {
        if (executor == null) {
            // One worker, so messages are handled in the order they arrived; it ends when idle.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), r -> {
                        Thread t = new Thread(r, "FirebaseMessagingService");
                        t.setDaemon(true);
                        return t;
                    });
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        return executor;
    }
}
