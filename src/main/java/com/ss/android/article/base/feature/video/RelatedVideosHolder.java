/*
 * Interface through which the control layout reports to its controller: surface lifecycle, button
 * clicks, seek-bar tracking, drags and the related videos at the end of a video. Each default
 * method turns one of the layout's shorter calls into one of the abstract methods, passing null
 * for the layout argument, so an implementation reached that way gets a null control.
 * onSeekBarChanged builds its own SeekBar so that a seek takes the same two-step tracking path as
 * a finger drag. onShowRelatedVideos fills the given container with one tappable row per related
 * video.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppContextHolder;

import java.util.List;

/**
 * What the control layout reports to its controller: surface, clicks, drags, and the end of a video
 * with its related videos, which this holder lays out in the list cell. The default methods turn
 * the layout's short calls into the controller's ones.
 */
public interface RelatedVideosHolder {

    void onSurfaceCreated(VideoControlListener control, SurfaceHolder holder);

    void onSurfaceChanged(VideoControlListener control, SurfaceHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(VideoControlListener control, SurfaceHolder holder);

    void onPlayPauseClick(VideoControlListener control, View v);

    void onScreenClick(VideoControlListener control, View v, boolean isOnPlayButton);

    void onStartTrackingTouch(VideoControlListener control, SeekBar seekBar);

    void onStopTrackingTouch(VideoControlListener control, SeekBar seekBar);

    void onProgressChanged(VideoControlListener control, SeekBar seekBar, int progress, boolean byUser);

    void onFullscreenClick(VideoControlListener control, View v);

    void onExitFullscreenClick(VideoControlListener control, View v);

    void onCloseClick(VideoControlListener control, View v);

    void onBackClick(VideoControlListener control, View v);

    void onRetryClick(VideoControlListener control, View v);

    void onReplayClick(VideoControlListener control, View v);

    void onDetailClick(VideoControlListener control, View v);

    void onRelatedVideoClick(VideoControlListener control, View v);

    void onHorizontalDrag(float xoffset, boolean isToRight);

    void onVerticalDrag(float yoffset, boolean isPlus);

    void onTouchRelease();

    void openVideoDetail();

    void onSmallWindowClose(boolean reportStats, int extraData);

    default void onCloseClick(View v) {
        onCloseClick(null, v);
    }

    default void onCloseMiniClick(View v) {
        onSmallWindowClose(false, -1);
    }

    default void onBackClick(View v) {
        onBackClick(null, v);
    }

    default void onFullScreenBackClick(View v) {
        onExitFullscreenClick(null, v);
    }

    default void onPlayClick(View v) {
        onPlayPauseClick(null, v);
    }

    default void onRetryClick(View v) {
        onRetryClick(null, v);
    }

    default void onDetailClick(View v) {
        onDetailClick(null, v);
    }

    default void onReplayClick(View v) {
        onReplayClick(null, v);
    }

    /** enter is the state to switch to; the controller toggles its own state. */
    default void onFullScreenClick(boolean enter) {
        // The enter argument is not used: both arguments are null, so the implementation has to
        // work out the new state by toggling its own.
        onFullscreenClick(null, null);
    }

    /** A drag of the bar: the new place is taken and the player seeks to it. */
    default void onSeekBarChanged(int progress) {
        // The bar is never shown; it only carries the position into the same calls a real drag
        // makes, the progress update first and then the stop of tracking.
        SeekBar bar = new SeekBar(AppContextHolder.getContext());
        // The maximum is set before the progress because SeekBar clamps progress to its maximum,
        // which starts at 100; if the resource maximum were 1000, setting 500 first would leave
        // 100.
        bar.setMax(AppContextHolder.getContext().getResources().getInteger(R.integer.video_progress_max));
        bar.setProgress(progress);
        onProgressChanged(null, bar, progress, true);
        onStopTrackingTouch(null, bar);
    }

    default void onSeekGesture(float delta, boolean backward) {
        // onHorizontalDrag takes isToRight, so the flag is inverted: a backward seek is a drag to
        // the left.
        onHorizontalDrag(delta, !backward);
    }

    default void onVolumeGesture(float delta, boolean up) {
        onVerticalDrag(delta, up);
    }

    default void onMediaViewClick(VideoControlListener control, View v, boolean controlsShown) {
        onScreenClick(control, v, controlsShown);
    }

    default void onMiniWindowClick(View v) {
        openVideoDetail();
    }

    /** Lists the related videos in the cell's container; a tap opens one. */
    default void onShowRelatedVideos(RelativeLayout container, List<VideoController.RelatedVideo> videos,
            Object data) {
        // Old rows are removed first, so an empty or null list leaves the container blank rather
        // than showing an earlier video's list.
        container.removeAllViews();
        if (videos == null || videos.isEmpty()) {
            return;
        }
        Context context = container.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.BLACK);
        list.setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels with the display metrics; at a density of 2.0 this gives 16px of
        // padding on each side of every row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        for (VideoController.RelatedVideo video : videos) {
            TextView item = new TextView(context);
            item.setText(video.title);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(padding, padding, padding, padding);
            item.setSingleLine(true);
            // The tagged row carries its RelatedVideo, because the click passes only the view (and
            // a null layout) to onRelatedVideoClick.
            item.setTag(video);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRelatedVideoClick(null, v);
                }
            });
            list.addView(item);
        }
        // The list fills the container in both directions, covering whatever the container showed
        // before.
        container.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
