package com.ss.android.article.base.app;

import android.content.Context;

/**
 * Holds the application context: the running ArticleApplication, else the context of the one
 * ArticleAppData.
 */
public class AppHolder {

    public static Context getInstance() {
        ArticleApplication app = ArticleApplication.getInst();
        if (app != null) {
            return app;
        }
        return ArticleAppData.getInstance().context.getApplicationContext();
    }
}
