/*
 * Sends follow and block requests and reports each one, as started and then as done, to registered
 * listeners and an optional per-call callback. Start calls run on the caller's thread; the request
 * runs on a new thread, and its result is handed to the main looper, which updates the user on
 * success and announces the end. One shared instance and listener list serve every caller.
 */
package com.ss.android.sdk.app.follow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.social.BaseUser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows and blocks users through the API, and tells its listeners when an action starts and
 * ends. The user's state is changed once the server agreed.
 */
public class FollowManager {
    public static final int ACTION_FOLLOW = 1;
    public static final int ACTION_BLOCK = 2;
    static final String FOLLOW_URL = Constants.url("/2/relation/follow/");
    static final String BLOCK_URL = Constants.url("/2/relation/block/");

    /** Told when a follow or block action starts and ends; flags are 0, or 1 when it failed. */
    public interface Listener {
        void onFollowActionStart(int flags, FollowEvent event);

        void onFollowActionDone(int flags, int action, FollowEvent event);
    }

    private static FollowManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, since the list is walked on the caller's thread and on the main thread, and a
     * listener may remove itself while being told.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized FollowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FollowManager();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so each is told once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Follows or unfollows the user; callback (may be null) is told too. */
    public void follow(BaseUser user, boolean follow, Listener callback) {
        send(user, ACTION_FOLLOW, follow, callback);
    }

    /** Blocks or unblocks the user; callback (may be null) is told too. */
    public void block(BaseUser user, boolean block, Listener callback) {
        send(user, ACTION_BLOCK, block, callback);
    }

    private void send(final BaseUser user, final int action, final boolean on, final Listener callback) {
        // A null user gets no callbacks at all.
        if (user == null) {
            return;
        }
        // The event holds the requested state, not the outcome; the done call's flags tell the
        // outcome.
        final FollowEvent event = new FollowEvent(user.userId, user.mediaId, action, on);
        for (Listener listener : listeners) {
            listener.onFollowActionStart(0, event);
        }
        if (callback != null) {
            callback.onFollowActionStart(0, event);
        }
        new Thread("follow") {
            @Override
            public void run() {
                List<RequestParam> params = new ArrayList<RequestParam>();
                params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
                params.add(new RequestParam("user_id", String.valueOf(user.userId)));
                params.add(new RequestParam("action", String.valueOf(on ? 1 : 0)));
                boolean ok = false;
                try {
                    String body = NetworkUtils.executePost(8192, action == ACTION_FOLLOW ? FOLLOW_URL : BLOCK_URL, params);
                    // Success only when the reply's message is exactly "success"; a network error,
                    // a body that is not JSON or any other exception counts as failure (flags 1).
                    ok = "success".equals(new JSONObject(body).optString("message"));
                } catch (Exception e) {
                    ok = false;
                }
                // Final copies, since the lambda may only capture effectively final locals and ok
                // is assigned more than once.
                final int flags = ok ? 0 : 1;
                final boolean success = ok;
                mainHandler.post(() -> {
                    if (success) {
                        // The user changes only after the server agreed; blocking also clears
                        // following, while unblocking leaves it as it was.
                        if (action == ACTION_FOLLOW) {
                            user.setFollowing(on);
                        } else {
                            user.setBlocking(on);
                            if (on) {
                                user.setFollowing(false);
                            }
                        }
                    }
                    // Shared listeners are told before the callback, as with the start calls.
                    for (Listener listener : listeners) {
                        listener.onFollowActionDone(flags, action, event);
                    }
                    if (callback != null) {
                        callback.onFollowActionDone(flags, action, event);
                    }
                });
            }
        }.start();
    }
}
