/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
 * Player API). Why: the YouTube player library cannot be had here. YouTubeTest only names the
 * type in onInitializationFailure and uses no constant of it, and the player stand-in never
 * fails to initialize, so the enum has no constants.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
