package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.ad.TaoBaoAdManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one feed query off the main thread: the local database first when the query asks for it
 * (or the device is offline), then the news API. The result goes back through the dispatcher
 * unless the query was cancelled.
 */
public class ArticleQueryThread extends Thread {

    private final Context context;
    private final ArticleQueryDispatcher dispatcher;
    private final ArticleQueryObj queryObj;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public ArticleQueryThread(Context context, ArticleQueryDispatcher dispatcher, ArticleQueryObj queryObj) {
        super("ArticleQueryThread");
        this.context = context.getApplicationContext();
        this.dispatcher = dispatcher;
        this.queryObj = queryObj;
    }

    public void startQuery() {
        start();
    }

    /** no result of this query is delivered after this call */
    public void cancel() {
        cancelled.set(true);
    }

    /** true when the query starts with the local database, so no network spinner is needed yet */
    public boolean isLocalQuery() {
        return queryObj.offline || queryObj.localFirst;
    }

    @Override
    public void run() {
        if (isLocalQuery()) {
            boolean found = FeedQueryHelper.queryLocal(context, queryObj);
            if (found || queryObj.offline) {
                deliver(true);
                return;
            }
            if (cancelled.get()) {
                return;
            }
            dispatcher.postReturned(queryObj);
        }
        boolean success = FeedQueryHelper.queryArticles(context, queryObj);
        deliver(success);
    }

    private void deliver(boolean success) {
        if (!cancelled.get()) {
            dispatcher.postResult(success, queryObj);
        }
    }

    /**
     * A cell of type 9 that stands for the TaoBao ad in the list; the adapter loads the ad when
     * the row is shown. It sits at the ad's show time.
     */
    public static FeedItem createPlaceholder(TaoBaoAdManager.AdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        FeedItem item = new FeedItem(9);
        item.behotTime = adInfo.showTime;
        item.adId = adInfo.id;
        item.adSlotId = adInfo.slotId;
        item.logExtra = adInfo.logExtra;
        item.key = "taobao_" + adInfo.id + "_" + adInfo.showTime;
        return item;
    }
}
