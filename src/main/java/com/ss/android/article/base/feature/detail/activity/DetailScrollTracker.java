package com.ss.android.article.base.feature.detail.activity;

import java.util.ArrayList;
import java.util.List;

/** The urls the page scrolled through. */
class DetailScrollTracker {
    final List<String> urls = new ArrayList<String>();

    void track(String url) {
        urls.add(url);
    }
}
