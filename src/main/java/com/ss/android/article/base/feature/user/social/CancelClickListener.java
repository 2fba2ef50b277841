package com.ss.android.article.base.feature.user.social;

import android.view.View;

/**
 * The cancel button of the profile editor: asks whether to keep the default name, as back does.
 */
public class CancelClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    public CancelClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
