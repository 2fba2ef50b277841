package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The OK button of the event host row: saves the host.
 */
public class HostOkClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public HostOkClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveHost();
    }
}
