package com.ss.android.article.base.feature.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The control layout of an inline video (MediaViewLayout): surface, bars, buttons and the related
 * list shown at the end. The default methods are the controller's words for the same actions.
 */
public interface VideoControlListener {

    void setNightMode(boolean isNightMode);

    void setPlayProgress(int progress);

    void setBufferProgress(int progress);

    void updateTime(long currentPosition, long totalDuration);

    void setTitle(String title);

    void setVideoSize(int videoWidth, int videoHeight);

    void setContainerSize(int cWidth, int cHeight);

    int getContainerHeight();

    void hideControls();

    void showControls(boolean playing);

    void scheduleHideControls();

    void cancelHideControls();

    void setPlayIcon(int r);

    void showLoading();

    void hideLoading();

    void showRetry();

    void setVisibility(int visible);

    void updateSurfaceSize();

    int getVisibility();

    void enterFullScreen(ViewGroup group);

    void exitFullScreen(ViewGroup group);

    void release();

    FrameLayout.LayoutParams getFrameLayoutParams();

    void setLayoutParams(FrameLayout.LayoutParams params);

    void showPlayEnd(VideoInfo.RelatedVideoList relatedVideoList, Object data, View container);

    void setPlayState(int state);

    void setCallback(RelatedVideosHolder callback);

    void setTitleTextSize(int textSize);

    boolean isBeyondBuffer(int touchProgress);

    void setSurfaceVisibility(int newCtrl);

    void setMiniWindow(boolean isMiniWindow);

    void attachTo(ViewGroup window);

    void dismissMiniWindow();

    boolean isMiniWindowShowing();

    void detachDefaultView();

    void showTitle(boolean show);

    void destroyMiniWindow();

    boolean isSurfaceReady();

    /** Play state of the layout while the video runs (the title then hides in list mode). */
    int STATE_PLAYING = 2;

    /** Title size in sp of a feed cell before setTitleStyle. */
    int DEFAULT_TITLE_SIZE = 17;

    default void setProgress(int progress) {
        setPlayProgress(progress);
    }

    default void setBufferPercent(int percent) {
        setBufferProgress(percent);
    }

    default void setTime(long position, long duration) {
        updateTime(position, duration);
    }

    default void clearProgress() {
        setPlayProgress(0);
        setBufferProgress(0);
        updateTime(0, 0);
    }

    default void showControls() {
        showControls(false);
    }

    default void showPlayButton(boolean show) {
        if (show) {
            showControls(true);
        } else {
            hideControls();
        }
    }

    /** The video plays: the layout takes the playing state, which hides the list title. */
    default void updatePlayingState() {
        setPlayState(STATE_PLAYING);
        showTitle(false);
    }

    /** Feed style shows the title over the video; detail and fullscreen styles hide it. */
    default void setFeedStyle(boolean feed) {
        showTitle(feed);
    }

    default void setTitleStyle(int textSize) {
        setTitleTextSize(textSize);
    }

    /** A new cell starts from the default title size; setTitleStyle then adjusts it. */
    default void setCellType(int cellType) {
        setTitleTextSize(DEFAULT_TITLE_SIZE);
    }

    default void enterFullscreen(ViewGroup group) {
        enterFullScreen(group);
    }

    default void exitFullscreen(ViewGroup group) {
        exitFullScreen(group);
    }

    default FrameLayout.LayoutParams getLayoutParams() {
        return getFrameLayoutParams();
    }

    default int getMediaHeight() {
        return getContainerHeight();
    }

    default boolean isSmallWindow() {
        return isMiniWindowShowing();
    }

    default void setSmallWindowMode(boolean enabled) {
        setMiniWindow(enabled);
    }

    default void onSmallWindowClosed() {
        setMiniWindow(false);
    }

    default boolean isSurfaceAttached() {
        return isSurfaceReady();
    }

    /** True when the seek goes past the buffered part, so the player has to load again. */
    default boolean onSeekPercent(int percent) {
        return isBeyondBuffer(percent);
    }

    default void resetControls() {
        hideControls();
        setPlayState(STATE_PLAYING);
    }

    /** Takes the layout out of its container and closes the small window. */
    default void detach() {
        dismissMiniWindow();
        detachDefaultView();
        setVisibility(View.GONE);
    }

    /** Called on a layout that a new one replaces. */
    default void destroy() {
        release();
        detachDefaultView();
    }

    default void showRelatedVideos(VideoController.RelatedVideoList list, Object data, View container) {
        VideoInfo.RelatedVideoList related = null;
        if (list != null) {
            related = new VideoInfo.RelatedVideoList();
            related.type = list.displayType;
            related.videos = list.videos != null ? list.videos
                    : new ArrayList<VideoController.RelatedVideo>();
        }
        showPlayEnd(related, data, container);
    }
}
