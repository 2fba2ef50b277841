package com.ss.android.article.base.feature.user.social;

import android.view.View;

/**
 * The mail entry of the invite page: invites friends by mail.
 */
public class MailInviteClickListener implements View.OnClickListener {
    private final ProfileFriendInviteActivity activity;

    public MailInviteClickListener(ProfileFriendInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareByMail();
    }
}
