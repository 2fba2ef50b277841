package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.callback.EventListener;

/**
 * A setting changed: the page takes the night mode; when the font size or the image mode is no
 * longer the one the page was laid out with, the page is laid out again.
 */
class DetailEventListener implements EventListener {
    private final DetailActivity activity;

    DetailEventListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object onEvent(Object... params) {
        ArticleAppData appData = ArticleAppData.getInstance();
        if (activity.isFinishing()) {
            return null;
        }
        // a change of the night mode restyles the page at once
        activity.applyTheme();
        if (appData.getFontSizePref() != activity.fontSizeLevel || appData.getLoadImagePref() != activity.imageMode) {
            activity.fontSizeLevel = appData.getFontSizePref();
            activity.imageMode = appData.getLoadImagePref();
            activity.recreate();
        }
        return null;
    }
}
