package com.ss.android.article.base.feature.video;

/**
 * The answer of the video url fetch, carried in message 10 from VideoPreloader to the controller.
 */
public class PendingPlayData {
    public String title;
    public VideoInfo videoInfo;

    PendingPlayData(String title, VideoInfo videoInfo) {
        this.title = title;
        this.videoInfo = videoInfo;
    }
}
