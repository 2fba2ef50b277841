/*
 * Shows the favourites page in the browser screen when the launching intent names no page of its
 * own.
 */
package com.ss.android.article.base.feature.favorite;

import android.net.Uri;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The user's favourites: the favourites page of the API host.
 */
public class FavoriteActivity extends BrowserActivity {

    static final String FAVORITE_URL = Constants.url("/2/wap/favorites/");

    @Override
    protected void init() {
        // The data is set before super.init() runs, so that call already sees it, and an intent
        // that carries a page keeps that page.
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(FAVORITE_URL));
        }
        super.init();
    }
}
