package com.ss.android.article.base.feature.search;

import android.support.v4.app.Fragment;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.pgc.PgcSearchActivity;

/**
 * Searches the articles: the search page of the API host with the "keyword" extra.
 */
public class SearchActivity extends PgcSearchActivity {

    static final String SEARCH_URL = Constants.url("/2/wap/search/");

    @Override
    protected Fragment createFragment() {
        return searchPage(SEARCH_URL, keyword);
    }
}
