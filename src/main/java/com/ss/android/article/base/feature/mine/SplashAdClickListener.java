/*
 * Click handler that reports "splash_ad" through the activity's trackEvent, then starts
 * SplashAdActivity. The event is reported before the launch.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Intent;
import android.view.View;

import com.ss.android.sdk.activity.SplashAdActivity;

/**
 * The splash ad row: shows the splash ad again.
 */
public class SplashAdClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public SplashAdClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.trackEvent("splash_ad");
        activity.startActivity(new Intent(activity, SplashAdActivity.class));
    }
}
