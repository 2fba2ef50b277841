package com.ss.android.article.base.feature.category.activity;

import com.ss.android.sdk.activity.WebFragment;

/**
 * The page of a web category (type 5), from the "bundle_url" argument.
 */
public class CategoryBrowserFragment extends WebFragment {
}
