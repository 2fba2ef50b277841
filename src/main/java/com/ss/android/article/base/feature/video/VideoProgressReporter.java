/*
 * start() builds the related-video query from the article's ids and the ad id, then fetches and
 * parses it on a new thread. The parsed list is posted to the main looper, where the listener
 * receives it. stop() both sets a flag and clears the handler's queue, so a list already queued,
 * or one posted later, is dropped.
 */
package com.ss.android.article.base.feature.video;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Runs beside a video playing in the list: it fetches the videos related to it, so that they can
 * be offered when the video ends, and reports them to its listener on the main thread.
 */
class VideoProgressReporter {
    /** GET ?group_id=&item_id=&aggr_type=&ad_id= ; answers {"data":{displaytype, related_videos}}. */
    static final String RELATED_VIDEO_API = Constants.url("/video/related/");

    interface Listener {
        void setRelatedVideos(VideoController.RelatedVideoList videos);
    }

    private final Listener listener;
    private final Article article;
    private final long adId;
    /**
     * Bound to the main looper at construction, so results reach the listener on the main thread
     * whichever thread calls start().
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    VideoProgressReporter(Listener listener, Article article, long adId) {
        this.listener = listener;
        this.article = article;
        this.adId = adId;
    }

    void start() {
        final String url = RELATED_VIDEO_API + "?group_id=" + article.groupId + "&item_id=" + article.itemId
                + "&aggr_type=" + article.aggrType + "&ad_id=" + adId;
        new Thread("VideoProgressReporter") {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(NetworkUtils.executeGet(204800, url));
                    JSONObject data = json.optJSONObject("data");
                    // An answer without a data object ends the fetch silently: the listener is
                    // never called, just as with any exception below.
                    if (data == null) {
                        return;
                    }
                    final VideoController.RelatedVideoList list = VideoController.RelatedVideoList.fromJson(data);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because the fetch may post after
                            // stop() has already cleared the queue.
                            if (!stopped) {
                                listener.setRelatedVideos(list);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.w("VideoProgressReporter", "related videos failed: " + e);
                }
            }
        }.start();
    }

    void stop() {
        stopped = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
