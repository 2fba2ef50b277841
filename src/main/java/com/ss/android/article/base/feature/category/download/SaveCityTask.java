package com.ss.android.article.base.feature.category.download;

import com.ss.android.article.base.app.ArticleAppData;

/**
 * Stores the user's local city (the name of the local news category) on a worker thread; the
 * category requests send it from then on.
 */
public class SaveCityTask implements Runnable {

    private final CategoryManager manager;
    private final String city;

    public SaveCityTask(CategoryManager manager, String city) {
        this.manager = manager;
        this.city = city;
    }

    @Override
    public void run() {
        ArticleAppData.getInstance().setLocalCityName(city);
    }
}
