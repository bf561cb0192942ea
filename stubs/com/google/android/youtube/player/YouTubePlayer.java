/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API).
 * Why: the YouTube player library and the YouTube app cannot be had here. Only the members
 * YouTubeTest uses: cueVideo, and the nested Provider and OnInitializedListener types.
 * The implementation is StandInYouTubePlayer in this package.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video without starting playback. */
    void cueVideo(String videoId);

    /** What gives out players (YouTubePlayerView here). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
