package com.ss.android.article.base.feature.detail.activity;

import android.content.Intent;
import android.webkit.WebChromeClient;

/** The chrome client of the page; hears the results of the pickers it opens. */
class CocosHelper extends WebChromeClient {
    int lastRequestCode;

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }
}
