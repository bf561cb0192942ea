/*
 * Plays one YouTube video whose id comes from the launching intent's videoId extra. onCreate logs
 * an analytics screen view tagged with that id, then starts the player view with the API key and
 * registers this activity as the listener. On success the player is stored and the video is cued;
 * on failure the event is only logged.
 */
package com.pelrelio.shivakumar;

import android.os.Bundle;
import android.util.Log;

import com.pelrelio.shivakumar.utils.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeTest extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    YouTubePlayerView playerView;
    YouTubePlayer youTubePlayer;
    /**
     * Read from the extras before initialize is called, so it is already set when
     * onInitializationSuccess cues it.
     */
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_test);

        // getExtras must not be null; a missing videoId reads as null and is passed on to cueVideo
        // as it is.
        videoId = getIntent().getExtras().getString("videoId");

        Tracker t = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " YouTubeTest: " + videoId);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.dizzylion.electionindia - YouTubeTest videoId: " + videoId);

        playerView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
        // Initialization is asynchronous; its result arrives in one of the two callbacks below.
        playerView.initialize(Constants.YOU_TUBE_API_KEY, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        this.youTubePlayer = youTubePlayer;

        // wasRestored is true when the player was restored with its own state, so the video is cued
        // only on a fresh start. cueVideo loads it without starting playback.
        if (!wasRestored) {
            this.youTubePlayer.cueVideo(videoId);
        }

        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"YouTubeTest: onInitializationSuccess()");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Failure is only logged, and only when logging is enabled; nothing is shown to the user.
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"YouTubeTest: onInitializationFailure()");
    }

}
