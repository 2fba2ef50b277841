package com.ss.android.article.base.feature.user.social;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Use this" of the default name dialog: keeps the default name and closes the editor.
 */
public class UseDefaultNameListener implements DialogInterface.OnClickListener {
    private final EditProfileActivity activity;

    public UseDefaultNameListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loginStats.onEvent(activity, "use_default_name");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
