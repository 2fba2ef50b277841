package com.ss.android.article.base.feature.subscribe.activity;

import android.net.Uri;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The groups of media entries one can subscribe to: their page on the API host.
 */
public class EntryGroupListActivity extends BrowserActivity {

    static final String ENTRY_GROUPS_URL = Constants.url("/2/wap/entry_groups/");

    @Override
    protected void init() {
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(ENTRY_GROUPS_URL));
        }
        super.init();
    }
}
