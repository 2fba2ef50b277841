package com.ss.android.article.base.feature.feed.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * The button of the push permission dialog: opens the app's notification settings.
 */
class PushPermissionClickListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    PushPermissionClickListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        EventLogger.onEvent(fragment.getActivity(), "push_feed", "open_permission");
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, fragment.getActivity().getPackageName());
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            // no settings screen for it on this device
        }
    }
}
