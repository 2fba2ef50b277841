package com.ss.android.article.base.feature.pgc;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.WebFragment;

/**
 * Searches the media (PGC) accounts: the search page of the API host in a web fragment. The
 * extras "keyword" (the first query) and "ext_json" (extra data of the caller) are read in
 * {@link #init()}.
 */
public class PgcSearchActivity extends BaseThemedActivity {

    static final String SEARCH_URL = Constants.url("/2/wap/search_pgc/");

    protected String keyword;
    protected String extJson;

    @Override
    protected void init() {
        keyword = getIntent().getStringExtra("keyword");
        extJson = getIntent().getStringExtra("ext_json");
        if (getSupportFragmentManager().findFragmentById(R.id.browser_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.browser_fragment, createFragment()).commit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sdk_browser_activity;
    }

    /** The fragment that searches; by default the media search page. */
    protected Fragment createFragment() {
        return searchPage(SEARCH_URL, keyword);
    }

    /** A web fragment of a search page, with the keyword as "keyword" when there is one. */
    protected static Fragment searchPage(String url, String keyword) {
        UrlBuilder builder = new UrlBuilder(url);
        if (keyword != null && keyword.length() > 0) {
            builder.addParam("keyword", keyword);
        }
        Bundle args = new Bundle();
        args.putString("bundle_url", builder.build());
        args.putBoolean("bundle_user_webview_title", true);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
