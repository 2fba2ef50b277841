/*
 * Click handler that passes the clicked view to the activity's onRecommendClick.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The app recommendation row: opens the recommended app.
 */
public class RecommendationClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public RecommendationClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRecommendClick(v);
    }
}
