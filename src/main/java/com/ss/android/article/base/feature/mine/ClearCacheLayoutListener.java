/*
 * Click on the clear cache row: it only asks the settings activity for its confirm dialog, and the
 * cache is cleared from that dialog's confirm button.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The clear cache row: asks to confirm.
 */
public class ClearCacheLayoutListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public ClearCacheLayoutListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showClearCacheDialog();
    }
}
