package com.ss.android.article.base.feature.detail.activity;

import android.webkit.WebViewClient;

/** The web view client of the page; remembers the url it loads. */
class WebClientHelper extends WebViewClient {
    String url;

    void setUrl(String url) {
        this.url = url;
    }
}
