/*
 * Activity that creates one VideoController over its content view on the first getVideoController
 * call and ties it to its lifecycle. Back presses go to the video first, a pause pauses a playing
 * video, and destroy stops the video, detaches it from this context and drops the reference, so a
 * later call would build a new controller.
 */
package com.ss.android.article.base.feature.video;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.sdk.activity.BaseThemedActivity;

/**
 * A themed screen with a title bar whose lists play videos inline: it owns their controller, over
 * its content view, and stops the video when it goes away.
 */
public class VideoBaseActivity extends BaseThemedActivity implements VideoHost {

    protected View backButton;
    private VideoController videoController;

    @Override
    protected void init() {
        // backButton takes the value backView has before super.init() runs.
        backButton = backView;
        super.init();
    }

    @Override
    public VideoController getVideoController() {
        if (videoController == null) {
            ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
            // When the content view cannot be found, null is returned and nothing is cached, so a
            // later call tries again and callers must handle null.
            if (container == null) {
                return null;
            }
            videoController = new VideoController(this, container, true);
        }
        return videoController;
    }

    @Override
    public void dismissVideo() {
        if (videoController != null) {
            videoController.dismiss(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the controller did not use the key, for example to leave
        // fullscreen.
        if (videoController != null && videoController.onBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (videoController != null && videoController.isVideoPlaying()) {
            videoController.pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoController != null) {
            videoController.stopVideo();
            videoController.onDetachContext(this);
            videoController = null;
        }
        super.onDestroy();
    }
}
