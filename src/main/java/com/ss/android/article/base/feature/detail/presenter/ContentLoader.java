/*
 * Fetches one article's full body text on a background thread through ArticleDetailLoader and
 * hands it to Callback on the main looper. Each load call starts its own thread and shares only
 * the handler and callback with other calls. Several loads can therefore run at once, and their
 * answers arrive in whatever order they finish, told apart by the group id passed back.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.app.ArticleApplication;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailLoader;
import com.ss.android.common.util.Logger;

/**
 * Loads the whole content of an article in the background, from the news API, and hands it to its
 * callback on the main thread (null content when it could not be had).
 */
public class ContentLoader {

    public interface Callback {
        void onContentLoaded(long groupId, String content);
    }

    private final Callback callback;
    /**
     * Bound to the main looper so onContentLoaded runs on the UI thread, whichever worker thread
     * finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContentLoader(Callback callback) {
        this.callback = callback;
    }

    public void load(final Article article) {
        new Thread("ContentLoader") {
            @Override
            public void run() {
                String content = null;
                try {
                    ArticleDetail detail = ArticleDetailLoader.loadDetail(
                            ArticleDBHelper.getInstance(ArticleApplication.getInst()), article, true, null);
                    // A null detail leaves content null, the same as a failure, so the page cannot
                    // tell "no detail" from "error".
                    content = detail != null ? detail.content : null;
                } catch (Exception e) {
                    // The exception is only logged; the callback below still fires once for this
                    // load, with null content.
                    Logger.w("ContentLoader", "load content failed: " + e);
                }
                final String result = content;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onContentLoaded(article.groupId, result);
                    }
                });
            }
        }.start();
    }
}
