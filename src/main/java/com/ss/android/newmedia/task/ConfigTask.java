package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the app's settings from the API ({@code /service/settings/v2/}, answer
 * {"data": {"app": {...}, "default": {...}}}) and hands the result to the handler:
 * message 10008 with a {@link ConfigResult}, or 10009 on failure.
 */
public class ConfigTask extends Thread {
    public static final int MSG_OK = 10008;
    public static final int MSG_ERROR = 10009;
    private static final String SETTINGS_URL = Constants.url("/service/settings/v2/");

    /** The settings fetched: the app's own and, when asked for, the defaults. */
    public static class ConfigResult {
        public boolean isDefault;
        public JSONObject data;
        public JSONObject defaultData;
    }

    private final Handler handler;
    private final boolean withDefault;

    public ConfigTask(Context context, Handler handler, boolean withDefault) {
        super("ConfigTask");
        this.handler = handler;
        this.withDefault = withDefault;
    }

    @Override
    public void run() {
        try {
            String url = SETTINGS_URL + (withDefault ? "?default=1" : "");
            JSONObject json = new JSONObject(NetworkUtils.executeGet(1024 * 1024, url));
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                throw new IllegalStateException("no data");
            }
            ConfigResult result = new ConfigResult();
            result.isDefault = withDefault;
            result.data = data.optJSONObject("app");
            result.defaultData = data.optJSONObject("default");
            handler.sendMessage(Message.obtain(handler, MSG_OK, result));
        } catch (Exception e) {
            Logger.w("ConfigTask", "settings fetch failed: " + e);
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
