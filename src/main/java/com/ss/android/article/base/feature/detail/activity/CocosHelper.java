package com.ss.android.article.base.feature.detail.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of the page: passes on its load progress and full-screen views; hears the
 * results of the pickers it opens.
 */
class CocosHelper extends WebChromeClient {
    private final DetailActivity activity;
    int lastRequestCode;

    CocosHelper(DetailActivity activity) {
        this.activity = activity;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }
}
