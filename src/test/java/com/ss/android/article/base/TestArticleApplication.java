package com.ss.android.article.base;

import com.ss.android.article.base.app.ArticleApplication;

/**
 * The app's application under test (robolectric.properties): the news API stand-in is started
 * and named as the API host before the app starts, so the API URLs that the app builds while it
 * starts point at it.
 */
public class TestArticleApplication extends ArticleApplication {

    @Override
    public void onCreate() {
        try {
            TestSupport.apiHost();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
