/*
 * Shows one YouTube video in an embedded player. onCreate inflates the layout, finds the player
 * view and starts its asynchronous initialization with this activity as the listener. On success
 * the video is cued, not started, unless the player was restored. On failure, a user-recoverable
 * error opens the library's dialog under RECOVERY_REQUEST, and any other error shows a toast. When
 * that dialog returns a result with the same request code, initialization is run again through
 * getYouTubePlayerProvider.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.selvania.deliveryboy.R;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView youTubeView;
    /**
     * Request code handed to the error dialog; onActivityResult matches on it to recognise the
     * result of the recovery flow.
     */
    private static final int RECOVERY_REQUEST = 1;
    // YouTube申请的API key
    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    // 播放视频ID
    private static final String VIDEO_ID = "fhWaJi1Hsfo";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video, so the video is cued only on a fresh player.
        if (!wasRestored) {
            // 设置播放器对象需要装载的视频
            player.cueVideo(VIDEO_ID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        // YouTube error
        if (result.isUserRecoverableError()) {
            //弹出错误提示框
            result.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {

            Toast.makeText(this, "error", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so initialization is retried whatever the user did in the
        // dialog.
        if (requestCode == RECOVERY_REQUEST) {
            // 如果用户成功安装相关服务后，重新初始化
            getYouTubePlayerProvider().initialize(API_KEY, this);
        }
    }

    /**
     * Returns the view assigned in onCreate, so it is null before onCreate has run.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }
}
