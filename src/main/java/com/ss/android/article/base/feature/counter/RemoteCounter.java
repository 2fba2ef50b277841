package com.ss.android.article.base.feature.counter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.app.BaseCounter;

import org.json.JSONObject;

/**
 * A badge counter whose count comes from the API's count endpoint, fetched in the background and
 * applied on the main thread.
 */
abstract class RemoteCounter extends BaseCounter {
    static final String COUNT_URL = Constants.url("/2/data/badge_count/");

    final Context context;
    final String name;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean fetching;

    RemoteCounter(Context context, String name) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.name = name;
    }

    /** The time after which items count as new, in seconds; 0 for all. */
    long getSince() {
        return 0L;
    }

    /** Takes the data object of an answer; the count itself is applied afterwards. */
    void onData(JSONObject data) {
    }

    /** Fetches the count once in the background; a fetch already running is not repeated. */
    void fetch() {
        if (fetching || context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        fetching = true;
        final UrlBuilder builder = new UrlBuilder(COUNT_URL);
        builder.addParam("name", name);
        builder.addParam("since", getSince());
        new Thread("counter-" + name) {
            @Override
            public void run() {
                JSONObject data = null;
                try {
                    String body = NetworkUtils.executeGet(8192, builder.build());
                    JSONObject json = body != null ? new JSONObject(body) : null;
                    if (json != null && "success".equals(json.optString("message"))) {
                        data = json.optJSONObject("data");
                    }
                } catch (Exception e) {
                    data = null;
                }
                final JSONObject result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetching = false;
                        if (result != null) {
                            onData(result);
                            setCount(result.optInt("count"));
                        }
                    }
                });
            }
        }.start();
    }
}
