package com.ss.android.article.base.feature.feed.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.article.FeedItem;

import java.lang.ref.WeakReference;

/**
 * Hands the results of query threads to their listener on the main thread. The listener is held
 * weakly, so a finished page is not kept alive by a running query.
 */
public class ArticleQueryDispatcher extends Handler {

    private static final int MSG_RETURNED = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAILURE = 3;

    private final WeakReference<ArticleQueryListener> listenerRef;

    public ArticleQueryDispatcher(ArticleQueryListener listener) {
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<ArticleQueryListener>(listener);
    }

    /** called from a query thread when it turns from the local database to the network */
    void postReturned(ArticleQueryObj queryObj) {
        obtainMessage(MSG_RETURNED, queryObj).sendToTarget();
    }

    /** called from a query thread when it is done */
    void postResult(boolean success, ArticleQueryObj queryObj) {
        obtainMessage(success ? MSG_SUCCESS : MSG_FAILURE, queryObj).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        ArticleQueryListener listener = listenerRef.get();
        if (listener == null || !(msg.obj instanceof ArticleQueryObj)) {
            return;
        }
        ArticleQueryObj queryObj = (ArticleQueryObj) msg.obj;
        switch (msg.what) {
            case MSG_RETURNED:
                listener.onQueryReturned(queryObj);
                break;
            case MSG_SUCCESS:
                listener.onArticleListReceived(true, queryObj);
                if (queryObj.isPullRefresh && !queryObj.fromLocal && queryObj.data != null
                        && !queryObj.data.isEmpty()) {
                    FeedItem headline = queryObj.data.get(0);
                    listener.onHeadlineChanged(headline);
                }
                break;
            case MSG_FAILURE:
                listener.onArticleListReceived(false, queryObj);
                break;
            default:
                break;
        }
    }
}
