/*
 * Opens the API host's category search page in a web fragment whose url is fixed at construction.
 */
package com.ss.android.article.base.feature.category.activity;

import android.os.Bundle;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.WebFragment;

/**
 * The category search page of the API host.
 */
public class CategorySearchFragment extends WebFragment {

    static final String SEARCH_URL = Constants.url("/2/wap/search_category/");

    public CategorySearchFragment() {
        // The arguments are set in the constructor, before the fragment is attached, as
        // setArguments requires.
        Bundle args = new Bundle();
        args.putString("bundle_url", SEARCH_URL);
        args.putBoolean("bundle_user_webview_title", true);
        setArguments(args);
    }
}
