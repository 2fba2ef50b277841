package com.ss.android.article.base.feature.video;

/**
 * The detail page's view of the inline player: is a video shown, playing, paused, or detached into
 * the small window, and the commands that go with it.
 */
public interface IVideoController {

    boolean isVideoVisible();

    String getVideoId();

    /** True while the video plays on in the small window, outside its page. */
    boolean isDetached();

    /** Moves the video into (true) or out of the small window; source names the cause for stats. */
    void setDetached(boolean detached, String source);

    boolean isPlaying();

    boolean isPaused();

    void pauseMedia();

    void resumeMedia();

    void releaseMedia();
}
