package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * Taps on the copyright line: five quick taps show the debug details in place of the version line.
 */
public class CopyrightClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public CopyrightClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - activity.lastCheckTime > 3000L) {
            activity.clickCount = 0;
        }
        activity.lastCheckTime = now;
        activity.clickCount++;
        if (activity.clickCount >= 5 && !activity.debugInfoShown) {
            activity.clickCount = 0;
            String info = activity.getDebugInfo();
            if (info != null) {
                activity.releaseInfoText.setText(info);
                activity.debugInfoShown = true;
            }
        }
    }
}
