/*
 * Fetches a web article's page in the background before the user taps it. The loaded set remembers
 * the urls already queued, and a single-thread executor runs the fetches one after another. The
 * fetched body is not kept.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pages of web articles shown in the feed ahead of a tap, on Wi-Fi only, one page at a
 * time, each page once.
 */
public class WebArticlePreloadHelper {

    private static final int MAX_PAGE = 512 * 1024;

    private final Context context;
    /**
     * Synchronized because preload adds on the caller's thread while the executor's thread removes
     * a url on failure.
     */
    private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public WebArticlePreloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void preload(Article article) {
        if (article == null || !article.isWebArticle() || !NetworkUtils.isWifi(context)) {
            return;
        }
        final String url = article.articleUrl;
        // add returns false for a url already queued or fetched, so each url is requested once; a
        // failed fetch removes its url again so a later preload can retry it.
        if (!loaded.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads at most 512 KB of the page.
                    NetworkUtils.executeGet(MAX_PAGE, url);
                } catch (Throwable t) {
                    loaded.remove(url);
                    Logger.w("WebArticlePreloadHelper", "preload failed: " + t);
                }
            }
        });
    }
}
