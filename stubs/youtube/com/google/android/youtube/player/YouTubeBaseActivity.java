/*
 * Stand-in for the video player library's base activity (not the real library): a plain Activity,
 * compiled with the app so that YoutubeActivity builds and runs under the test host.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
