package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.sdk.ArticleItem;

/**
 * A {@link DiggActionManager} of a list or page that tells its callback, on the main thread,
 * when each action it sent (or that another manager it helps sent) ended.
 */
public class ItemActionHelper extends DiggActionManager {

    /** Told when an action on an item ended. */
    public interface Callback {
        void onItemActionDone(boolean success, int action, ArticleItem item);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback callback;

    public ItemActionHelper(Context context, ArticleAppData appData, Handler handler, Callback callback) {
        super(context, appData, handler, null);
        this.callback = callback;
    }

    @Override
    protected void onActionDone(final boolean success, final int action, final ArticleItem item) {
        if (callback != null) {
            mainHandler.post(() -> callback.onItemActionDone(success, action, item));
        }
    }
}
