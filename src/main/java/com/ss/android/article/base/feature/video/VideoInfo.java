package com.ss.android.article.base.feature.video;

import org.json.JSONObject;

import java.util.List;

/**
 * One playable stream of a video as the video API gives it: its size and its (base64) main url.
 */
public class VideoInfo {
    public int width;
    public int height;
    public String mainUrl;

    /** The related videos shown when a video ends: type 1 lists them, type 0 shows the cover. */
    public static class RelatedVideoList {
        public int type;
        public List<VideoController.RelatedVideo> videos;
    }

    /** Reads one entry of video_list; null when it has no main_url. */
    static VideoInfo fromJson(JSONObject json) {
        if (json == null || json.optString("main_url", "").length() == 0) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.mainUrl = json.optString("main_url");
        info.width = json.optInt("vwidth");
        info.height = json.optInt("vheight");
        return info;
    }
}
