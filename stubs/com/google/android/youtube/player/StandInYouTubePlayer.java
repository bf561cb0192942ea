/*
 * Player behind the YouTubePlayerView stand-in (see YouTubePlayer for why there is no real
 * one). It cannot play video: cueVideo remembers the id and shows "Video <id> ready" in the
 * view's TextView. getCuedVideoId lets a test read the cued id.
 */
package com.google.android.youtube.player;

import android.widget.TextView;

public final class StandInYouTubePlayer implements YouTubePlayer {

    private final TextView screen;
    private String cuedVideoId;

    StandInYouTubePlayer(TextView screen) {
        this.screen = screen;
    }

    @Override
    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
        screen.setText("Video " + videoId + " ready");
    }

    /** The id given to the last cueVideo call, or null when none was cued. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
