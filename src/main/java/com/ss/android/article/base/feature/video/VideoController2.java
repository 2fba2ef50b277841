package com.ss.android.article.base.feature.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.EnumSet;
import java.util.List;

/**
 * The inline video player as its hosts (feed list, main activity, detail page) use it. The default
 * methods are the hosts' words for the controller's own calls.
 */
public interface VideoController2 extends IVideoController {

    /** Told about the detail video: it is dismissed when it closes or leaves for the small window. */
    interface Listener extends VideoController.VideoDismissListener {
    }

    String PAUSE_REASON_LEAVE_TAB = "leave_tab";

    boolean playVideoInList(FeedItem feedItem, int topLeftPosition, int mediaHeight, View trafficBar, View anchor);

    boolean playVideoInDetail(String sourceUrl, String category, String title, long adId, Article article,
            String videoId, int videoType, int width, int height, List<String> adTrackUrls, int resumePos,
            String sourceTag);

    void attachTo(Context context, ViewGroup container, boolean isFeedMode, EnumSet<MediaViewLayout.CtrlFlag> flags);

    void setDismissListener(VideoController.VideoDismissListener listener);

    void setFullscreenListener(FullscreenListener listener);

    void resumeMedia(View itemView, View anchor);

    void dismiss(boolean force);

    void onSmallWindowClose(boolean reportStats, int extraData);

    void switchSmallWindow(boolean enabled, String source);

    boolean onBackPressed(Activity activity);

    void onOrientationChanged(int orientation);

    void onDetachContext(Context context);

    void openVideoDetail();

    void syncPosition(boolean postpone);

    int getMediaHeight();

    void onEnterOtherDetail(boolean byClose);

    void setCloseRequested(boolean requested);

    boolean isCloseRequested();

    boolean isVideoPlaying();

    boolean isVideoPaused();

    boolean isIdle();

    void pauseVideo();

    void pauseAtList();

    boolean isPausedAtList();

    void replay();

    void stopVideo();

    void releasePlayer();

    void reportPlayEnd(boolean append, String label);

    boolean isFullscreen();

    Object getPayload();

    String getCategory();

    int getCurrentPosition();

    boolean isSmallWindow();

    String getSwitchSource();

    void seekTo(int time);

    /** True when the back key was used by the video (fullscreen left, or the video closed). */
    default boolean handleBackPress(Activity activity) {
        return onBackPressed(activity);
    }

    default void addListener(FullscreenListener listener) {
        setFullscreenListener(listener);
    }

    @Override
    default boolean isDetached() {
        return isSmallWindow();
    }

    @Override
    default void setDetached(boolean detached, String source) {
        switchSmallWindow(detached, source);
    }

    @Override
    default boolean isPlaying() {
        return isVideoPlaying();
    }

    @Override
    default boolean isPaused() {
        return isVideoPaused();
    }

    @Override
    default void pauseMedia() {
        pauseVideo();
    }

    @Override
    default void resumeMedia() {
        replay();
    }

    @Override
    default void releaseMedia() {
        stopVideo();
    }

    default boolean isFullScreen() {
        return isFullscreen();
    }

    default void initMediaView(Context context, ViewGroup container, boolean isFeedMode,
            EnumSet<MediaViewLayout.CtrlFlag> flags) {
        attachTo(context, container, isFeedMode, flags);
    }

    default void setListener(Listener listener) {
        setDismissListener(listener);
    }

    /** The article of the video shown in the list, or null. */
    default Article getCurrentArticle() {
        Object payload = getPayload();
        return payload instanceof Article ? (Article) payload : null;
    }

    default Article getArticle() {
        return getCurrentArticle();
    }

    default Object getBindData() {
        return getPayload();
    }

    default String getCategoryName() {
        return getCategory();
    }

    default int getPosition() {
        return getCurrentPosition();
    }

    /** True once something was played and the position is known. */
    default boolean hasStarted() {
        return getCurrentPosition() > 0;
    }

    default boolean isPlayCompleted() {
        String videoId = getVideoId();
        return videoId != null && videoId.length() > 0 && !isVideoPlaying() && !isVideoPaused() && !isIdle()
                && getCurrentPosition() < 0;
    }

    default void play(FeedItem item, int width, int height, View container, View cover) {
        playVideoInList(item, 0, height, container, cover);
    }

    default void attachToView(View itemView, View anchor) {
        resumeMedia(itemView, anchor);
    }

    default void continuePlay() {
        replay();
    }

    /** Pausing for leaving the tab keeps the video in the list; other pauses only pause it. */
    default void setPaused(boolean paused, String reason) {
        if (!paused) {
            replay();
        } else if (PAUSE_REASON_LEAVE_TAB.equals(reason)) {
            pauseAtList();
        } else {
            pauseVideo();
        }
    }

    default String getPauseReason() {
        return isPausedAtList() ? PAUSE_REASON_LEAVE_TAB : null;
    }

    default void onVisibilityChanged(boolean visible) {
        if (visible) {
            syncPosition(false);
        } else if (isVideoPlaying()) {
            pauseVideo();
        }
    }

    /** The list moved to another page: the video follows its item. */
    default void setPage(int page) {
        syncPosition(true);
    }

    default void detach() {
        pauseAtList();
    }

    default void stop(boolean force, String source) {
        reportPlayEnd(false, source);
        dismiss(force);
    }

    /** The bottom of the video on the detail page: the video sits at the top, so its height. */
    default int getVideoBottom() {
        return getMediaHeight();
    }

    /**
     * Whether the detail video can play without the network. This build keeps no video cache,
     * so it cannot; the detail page then shows its offline notice instead.
     */
    default boolean canPlayOffline() {
        return false;
    }

    /** Plays from the video cache; only asked when {@link #canPlayOffline()} said it can. */
    default void setOfflinePlay(boolean offline) {
        if (offline && !canPlayOffline()) {
            throw new IllegalStateException("no cached video to play offline");
        }
    }

    /** The detail page's play call: the page's article video from resumePos. */
    default boolean play(String sourceUrl, String category, String categoryName, long adId, Article article,
            String title, int videoType, int width, int height, ImageInfo cover, int resumePos, String sourceTag) {
        if (article == null) {
            return false;
        }
        return playVideoInDetail(sourceUrl, category, title, adId, article, article.videoId, videoType, width,
                height, null, resumePos, sourceTag);
    }

    default void release(boolean force) {
        dismiss(force);
    }

    default void releaseWithEvent(boolean force, String label) {
        reportPlayEnd(false, label);
        dismiss(force);
    }
}
