/*
 * Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API).
 * Why: the YouTube player library and the YouTube app it relies on cannot be had here. It is the
 * base class YouTubeTest extends; the player stand-in needs nothing from it beyond being an
 * Activity, so it adds no members.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
