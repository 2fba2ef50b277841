package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The version row: checks for a new version.
 */
public class UpdateClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public UpdateClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkVersion();
    }
}
