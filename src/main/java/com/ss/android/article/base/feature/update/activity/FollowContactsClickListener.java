/*
 * Opens the friend invite screen when the confirm button of the follow contacts dialog is tapped,
 * and logs the confirmation.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.user.social.ProfileFriendInviteActivity;
import com.ss.android.common.event.EventLogger;

/**
 * The positive button of the contacts dialog shown after a follow: opens the friend invite page.
 */
public class FollowContactsClickListener implements View.OnClickListener {
    private final BaseUpdateFragment fragment;
    private final Context context;

    public FollowContactsClickListener(BaseUpdateFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a context or once the fragment's view is gone, so a late tap
        // opens no screen.
        if (context == null || !fragment.isViewValid()) {
            return;
        }
        EventLogger.onEvent(context, "contacts_follow", "confirm");
        context.startActivity(new Intent(context, ProfileFriendInviteActivity.class));
    }
}
