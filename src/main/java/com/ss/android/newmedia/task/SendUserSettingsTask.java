/*
 * Runs the post on its own thread once started, then sends the handler one of the two codes as an
 * empty message. The caller learns the outcome only from which code arrives.
 */
package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts the user's changed settings (a JSON object) to the API ({@code /service/1/app_setting/});
 * tells the handler 10005 when the server took them, 10006 otherwise.
 */
public class SendUserSettingsTask extends Thread {
    public static final int MSG_OK = 10005;
    public static final int MSG_ERROR = 10006;
    private static final String URL = Constants.url("/service/1/app_setting/");

    private final Handler handler;
    private final String json;
    private final boolean all;

    public SendUserSettingsTask(Context context, Handler handler, String json, boolean all) {
        super("SendUserSettings");
        this.handler = handler;
        this.json = json;
        this.all = all;
    }

    @Override
    public void run() {
        try {
            List<RequestParam> params = new ArrayList<RequestParam>();
            params.add(new RequestParam("settings", json));
            // The "all" flag is sent as the string "1" or "0".
            params.add(new RequestParam("all", all ? "1" : "0"));
            JSONObject answer = new JSONObject(NetworkUtils.executePost(64 * 1024, URL, params));
            // Only an answer whose "message" is exactly "success" counts. A missing or different
            // message gives MSG_ERROR.
            handler.sendEmptyMessage("success".equals(answer.optString("message")) ? MSG_OK : MSG_ERROR);
        } catch (Exception e) {
            // Any failure, such as a network error or an answer that is not JSON, is logged and
            // reported as MSG_ERROR, so the caller still hears back.
            Logger.w("SendUserSettings", "failed: " + e);
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
