/*
 * Click handler that only calls the activity's showFontSizeDialog; it keeps no state beyond the
 * activity it was built with.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The font size row: offers the sizes.
 */
public class FontSizeClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public FontSizeClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFontSizeDialog();
    }
}
