package com.ss.android.article.base.feature.category.activity;

import android.net.Uri;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * Picks the local city: the city list page of the API host.
 */
public class CityListActivity extends BrowserActivity {

    static final String CITY_LIST_URL = Constants.url("/2/wap/city_list/");

    @Override
    protected void init() {
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(CITY_LIST_URL));
        }
        super.init();
    }
}
