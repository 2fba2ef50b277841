/*
 * Reports an ad dislike to the server on its own thread. The caller builds the task and calls
 * send, which starts the thread only when there is a context and a positive ad id. run skips the
 * request when there is no network. Otherwise it posts the ad id and the action, and a failure is
 * logged instead of thrown.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the news API, off the main thread, that the user disliked an ad, so it is not served
 * again.
 */
public class AdDislikeTask extends Thread {

    static final String AD_DISLIKE_URL = Constants.url("/2/data/ad_dislike/");

    private final Context context;
    private final long adId;
    private final String action;

    public AdDislikeTask(Context context, long adId, String action) {
        super("AdDislikeTask");
        // The application context is kept, so the running thread holds no activity; a null context
        // is kept as null, and send then does nothing.
        this.context = context != null ? context.getApplicationContext() : null;
        this.adId = adId;
        this.action = action;
    }

    /**
     * A Thread can be started only once, so a second send on the same task throws
     * IllegalThreadStateException.
     */
    public void send() {
        if (context != null && adId > 0L) {
            start();
        }
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("ad_id", String.valueOf(adId)));
        params.add(new RequestParam("action", action));
        try {
            NetworkUtils.executePost(8192, AD_DISLIKE_URL, params);
        } catch (Throwable t) {
            Logger.w("AdDislikeTask", "send ad dislike failed: " + t);
        }
    }
}
