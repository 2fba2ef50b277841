/*
 * Each instance runs one request on its own thread. run() builds the query, downloads and parses
 * the answer, and picks a stream from its video_list. The result is then posted to the handler as
 * message 10, or message 11 if anything else happens. cancel() may come from any thread; it only
 * stops messages from being sent, and the request itself still runs to its end.
 */
package com.ss.android.article.base.feature.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fetches the play address of a video from the video API in the background and hands it to the
 * controller: message 10 with a PendingPlayData, or message 11 with the errors.
 */
class VideoPreloader extends Thread {
    /** GET ?video_id=&video_type= ; answers {"message":"success","data":{title, video_list}}. */
    static final String VIDEO_URL_API = Constants.url("/video/urls/");

    private final Handler handler;
    private final int videoType;
    private final String videoId;
    /**
     * Volatile because cancel() writes it from the caller's thread while run() reads it on this
     * one.
     */
    private volatile boolean cancelled;

    VideoPreloader(Handler handler, int videoType, String videoId) {
        super("VideoPreloader");
        this.handler = handler;
        this.videoType = videoType;
        this.videoId = videoId;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String url = VIDEO_URL_API + "?video_id=" + videoId + "&video_type=" + videoType;
        // error1 holds a thrown exception, such as network, parsing, or a missing data object from
        // getJSONObject. dataError holds an answer that parsed but gave no video. At most one of
        // the two is set.
        String error1 = null;
        String dataError = null;
        try {
            String response = NetworkUtils.executeGet(204800, url);
            JSONObject json = new JSONObject(response);
            if ("success".equals(json.optString("message"))) {
                JSONObject data = json.getJSONObject("data");
                VideoInfo info = pickVideo(data.optJSONObject("video_list"));
                if (info != null) {
                    deliver(data.optString("title"), info);
                    return;
                }
                dataError = "no video in video_list";
            } else {
                // A non-success message becomes the error as it is: {"message":"error"} gives
                // data_error1 "error", and a missing message gives the empty string.
                dataError = json.optString("message");
            }
        } catch (Exception e) {
            Logger.w("VideoPreloader", "fetch video url failed: " + e);
            error1 = e.toString();
        }
        // A cancelled preload sends nothing, so the handler sees neither message 10 nor 11.
        if (cancelled) {
            return;
        }
        Message msg = handler.obtainMessage(11);
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putString("error1", error1);
        // The second error slots are always null here.
        bundle.putString("error2", null);
        bundle.putString("data_error1", dataError);
        bundle.putString("data_error2", null);
        bundle.putString("url", url);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** The first stream of the list that has an address. */
    private static VideoInfo pickVideo(JSONObject list) {
        if (list == null) {
            return null;
        }
        Iterator<String> keys = list.keys();
        while (keys.hasNext()) {
            // optJSONObject gives null for an entry that is not an object. An entry is skipped
            // when fromJson returns null. Keys are visited in the order list.keys() yields them.
            VideoInfo info = VideoInfo.fromJson(list.optJSONObject(keys.next()));
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    private void deliver(String title, VideoInfo info) {
        if (cancelled) {
            return;
        }
        Message msg = handler.obtainMessage(10, new PendingPlayData(title, info));
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
