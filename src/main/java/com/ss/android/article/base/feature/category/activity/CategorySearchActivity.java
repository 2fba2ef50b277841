/*
 * Runs the PGC search screen with a CategorySearchFragment as its content. After the inherited
 * init, it logs an "enter" event under "all_category" with the parsed extJson, but only when
 * extJson is non-empty.
 */
package com.ss.android.article.base.feature.category.activity;

import android.support.v4.app.Fragment;

import com.ss.android.article.base.feature.pgc.PgcSearchActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

public class CategorySearchActivity extends PgcSearchActivity {

    @Override
    protected void init() {
        super.init();
        if (!StringUtils.isEmpty(extJson)) {
            JSONObject json = null;
            try {
                json = new JSONObject(extJson);
            } catch (Exception e) {
                // malformed JSON is logged without extra data
            }
            EventLogger.onEvent(this, "all_category", "enter", 0, 0, json);
        }
    }

    @Override
    protected Fragment createFragment() {
        return new CategorySearchFragment();
    }
}
