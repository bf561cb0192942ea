/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API).
 * Why: the YouTube player library and the YouTube app cannot be had here. This view (used in
 * layout youtube_test) holds a TextView that the stand-in player writes to; initialize() hands a
 * player bound to this view to the listener on the main thread.
 * Members: the two constructors layouts and code need, and initialize(), which YouTubeTest calls.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView screen;
    private StandInYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(0xFFFFFFFF);
        screen.setText("Video player not initialized");
        addView(screen, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Gives the listener this view's player on the main thread. The API key is not checked, as
     * there is no service to check it with.
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new StandInYouTubePlayer(screen);
                    screen.setText("No video cued");
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }
}
