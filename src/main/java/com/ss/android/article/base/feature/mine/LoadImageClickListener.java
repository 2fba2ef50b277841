/*
 * Click handler that only calls the activity's showLoadImageDialog; the image mode is then chosen
 * in that dialog.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The load image row: offers the image modes.
 */
public class LoadImageClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public LoadImageClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoadImageDialog();
    }
}
