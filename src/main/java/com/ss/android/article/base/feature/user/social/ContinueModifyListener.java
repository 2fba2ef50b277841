package com.ss.android.article.base.feature.user.social;

import android.content.DialogInterface;

/**
 * "Continue editing" of the default name dialog: back to typing the name.
 */
public class ContinueModifyListener implements DialogInterface.OnClickListener {
    private final EditProfileActivity activity;

    public ContinueModifyListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showKeyboardDelayed();
    }
}
