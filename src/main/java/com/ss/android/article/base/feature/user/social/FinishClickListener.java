package com.ss.android.article.base.feature.user.social;

import android.view.View;

/**
 * The finish button of the profile editor: saves the name.
 */
public class FinishClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    public FinishClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitName();
    }
}
