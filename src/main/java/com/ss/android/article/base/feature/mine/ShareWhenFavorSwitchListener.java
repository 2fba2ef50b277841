/*
 * Switch handler that passes the new check state straight to the activity's setFavShareEnabled,
 * then always returns true.
 */
package com.ss.android.article.base.feature.mine;

import com.ss.android.sdk.view.SwitchButton;

/**
 * The share-when-favorite switch.
 */
public class ShareWhenFavorSwitchListener implements SwitchButton.OnCheckStateChangeListener {
    private final BaseSettingActivity activity;

    public ShareWhenFavorSwitchListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck) {
        activity.setFavShareEnabled(newCheck);
        return true;
    }
}
