/*
 * Click handler that only calls the activity's showRefreshDialog; the refresh mode is then chosen
 * in that dialog.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The refresh row: offers the refresh modes.
 */
public class RefreshListClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public RefreshListClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRefreshDialog();
    }
}
