package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.article.Article;

/** What the app can do ahead for an article. */
public final class AppFeatures {
    private AppFeatures() {
    }

    /** A video article can be prepared before its page is shown. */
    public static boolean isPreloadable(Article article) {
        return article != null && !article.deleted && article.hasPlayableVideo();
    }
}
