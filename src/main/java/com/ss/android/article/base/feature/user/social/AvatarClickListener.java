package com.ss.android.article.base.feature.user.social;

import android.view.View;

/**
 * The avatar of the profile editor: picks a picture and uploads it as the avatar.
 */
public class AvatarClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    public AvatarClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginStats.onEvent(activity, "upload_avatar");
        activity.avatarUploadHelper.showPickDialog();
    }
}
