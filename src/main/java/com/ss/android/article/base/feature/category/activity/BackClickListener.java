/*
 * Sends a click on the category screen's back button to the activity's own back handling.
 */
package com.ss.android.article.base.feature.category.activity;

import android.view.View;

/**
 * The back button of a category screen.
 */
public class BackClickListener implements View.OnClickListener {

    private final CategoryActivity activity;

    public BackClickListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same path as the system back key.
        activity.onBackPressed();
    }
}
