/*
 * Click handler that opens BaseSettingActivity from the drawer fragment's host activity after
 * reporting the "setting" event.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The drawer's setting button: opens the settings.
 */
public class SettingClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public SettingClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment returns a null activity; the click is then dropped with no event.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        fragment.onEvent("setting");
        activity.startActivity(new Intent(activity, BaseSettingActivity.class));
    }
}
