/*
 * Sends subscribe and unsubscribe requests for media entries and reports each result to registered
 * listeners. init must run once, keeping the application context, before getInstance, which throws
 * otherwise. subscribe marks the shared EntryItem as loading and posts to the subscribe or
 * unsubscribe URL on a new thread. Then, on the main thread through the handler, it clears
 * loading, updates the subscribed state on success and hands one SubscribeEvent to every listener
 * still held.
 */
package com.ss.android.article.base.feature.subscribe.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakContainer;
import com.ss.android.http.legacy.params.RequestParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes to media entries and tells its listeners of each result, on the main thread.
 */
public class SubscribeTimer {

    /** Told of each subscribe or unsubscribe result. */
    public interface SubscribeListener {
        void onEvent(SubscribeEvent event);
    }

    static final String SUBSCRIBE_URL = Constants.url("/2/entry/subscribe/");
    static final String UNSUBSCRIBE_URL = Constants.url("/2/entry/unsubscribe/");

    /**
     * Created once by init and guarded by the class lock that both synchronized static methods
     * take.
     */
    private static SubscribeTimer sInstance;

    private final Context context;
    /**
     * Bound to the main looper, so entry state changes and listener calls happen on the UI thread,
     * not on the worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Held weakly: the presenters that listen never remove themselves. */
    private final WeakContainer<SubscribeListener> listeners = new WeakContainer<>();

    private SubscribeTimer(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton holds no activity alive; later init
            // calls are ignored.
            sInstance = new SubscribeTimer(context.getApplicationContext());
        }
    }

    /** The manager made by {@link #init(Context)}. */
    public static synchronized SubscribeTimer getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SubscribeTimer.init not called");
        }
        return sInstance;
    }

    public void addListener(SubscribeListener listener) {
        listeners.add(listener);
    }

    /**
     * Subscribes to (or unsubscribes from) an entry on a worker thread. The entry is loading until
     * the answer; on success its state changes. Listeners then get the event.
     */
    public void subscribe(final EntryItem entry, final boolean subscribe) {
        // The loading flag doubles as a guard: while a request for this entry is pending, further
        // calls return at once, so repeated taps send no duplicate requests.
        if (entry == null || entry.isLoading()) {
            return;
        }
        entry.setLoading(true);
        new Thread("subscribe") {
            @Override
            public void run() {
                // The code starts at 18 and becomes 0 only when a response arrives whose message
                // field is "success"; a null response, any other message or any exception keeps
                // 18.
                int error = 18;
                try {
                    List<RequestParam> params = new ArrayList<>();
                    params.add(new RequestParam("id", String.valueOf(entry.mId)));
                    String response = NetworkUtils.executePost(-1, subscribe ? SUBSCRIBE_URL : UNSUBSCRIBE_URL, params);
                    if (response != null && "success".equals(new JSONObject(response).optString("message"))) {
                        error = 0;
                    }
                } catch (Exception e) {
                    error = 18;
                }
                final int errorCode = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loading is cleared before listeners run, so a listener may start a new
                        // request at once; on failure the subscribed state keeps its old value.
                        entry.setLoading(false);
                        if (errorCode == 0) {
                            entry.setSubscribed(subscribe);
                        }
                        SubscribeEvent event = new SubscribeEvent(subscribe ? SubscribeEvent.TYPE_SUBSCRIBE
                                : SubscribeEvent.TYPE_UNSUBSCRIBE, entry, errorCode);
                        for (SubscribeListener listener : listeners) {
                            listener.onEvent(event);
                        }
                    }
                });
            }
        }.start();
    }
}
