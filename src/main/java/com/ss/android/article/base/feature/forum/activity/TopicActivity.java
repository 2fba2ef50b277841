/*
 * Opens the forums page in the browser screen and fills in the default topics url when the
 * launching intent carries none.
 */
package com.ss.android.article.base.feature.forum.activity;

import android.net.Uri;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The forums (topics): their page on the API host.
 */
public class TopicActivity extends BrowserActivity {

    static final String TOPIC_URL = Constants.url("/2/wap/topics/");

    @Override
    protected void init() {
        // The url is set before super.init(), so the browser screen loads it.
        if (getIntent().getData() == null) {
            getIntent().setData(Uri.parse(TOPIC_URL));
        }
        super.init();
    }
}
