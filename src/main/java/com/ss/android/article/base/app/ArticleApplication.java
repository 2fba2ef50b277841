package com.ss.android.article.base.app;

import android.app.Application;

/**
 * The application class named in the manifest: it creates the app's one ArticleAppData.
 */
public class ArticleApplication extends Application {

    private static ArticleApplication sInst;

    public static ArticleApplication getInst() {
        return sInst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInst = this;
        ArticleAppData.create(this);
    }
}
