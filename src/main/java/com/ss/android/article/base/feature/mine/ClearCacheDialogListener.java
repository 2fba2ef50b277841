package com.ss.android.article.base.feature.mine;

import android.content.DialogInterface;

/**
 * The confirm button of the clear cache dialog: clears the cache.
 */
public class ClearCacheDialogListener implements DialogInterface.OnClickListener {
    private final BaseSettingActivity activity;

    public ClearCacheDialogListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearCache();
    }
}
