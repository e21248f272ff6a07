/*
 * Stand-in for the video player library's standalone player (not the real library): builds the
 * intent that asks the video app to play a video, carrying the key and the video id as extras.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {

    public static final String ACTION_PLAY = "com.google.android.youtube.player.PLAY";
    public static final String PLAYER_PACKAGE = "com.google.android.youtube";
    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_VIDEO_ID = "video_id";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(ACTION_PLAY)
                .setPackage(PLAYER_PACKAGE)
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey)
                .putExtra(EXTRA_VIDEO_ID, videoId);
    }
}
