/*
 * Fetches the unread message session count once, when the counter is made, and sets it on the main
 * thread. The request runs on a new thread with the session key; without a context, a network or a
 * signed-in user no request is made.
 */
package com.ss.android.sdk.app.counter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.BaseCounter;

import org.json.JSONObject;

/**
 * Count of the signed-in user's unread message sessions, fetched from the API's badge count
 * ("name=session") when made.
 */
public class SessionCounter extends BaseCounter {
    static final String COUNT_URL = Constants.url("/2/data/badge_count/");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SessionCounter(Context context) {
        final Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext == null || !NetworkUtils.isNetworkAvailable(appContext)
                || !AccountManager.getInstance().isLogin()) {
            return;
        }
        new Thread("counter-session") {
            @Override
            public void run() {
                try {
                    // The session key is URL-encoded as it goes into the query string.
                    String body = NetworkUtils.executeGet(8192, COUNT_URL + "?name=session&session_key="
                            + java.net.URLEncoder.encode(AccountManager.getInstance().getSessionKey(), "UTF-8"));
                    JSONObject json = new JSONObject(body);
                    // Only an answer whose message is "success" changes the count; a missing
                    // "count" in its data gives 0.
                    if ("success".equals(json.optString("message"))) {
                        final int count = json.getJSONObject("data").optInt("count");
                        // setCount runs through the main-thread handler, not on this background
                        // thread.
                        mainHandler.post(() -> setCount(count));
                    }
                } catch (Exception e) {
                    // the count stays as it is
                }
            }
        }.start();
    }
}
