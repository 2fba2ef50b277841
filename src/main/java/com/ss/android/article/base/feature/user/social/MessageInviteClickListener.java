/*
 * Builds an SMS compose intent with no recipient and the invitation text as its body. It logs the
 * invite event and starts the intent only if some app can handle it.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;

/**
 * The text message entry of the invite page: opens a text message with the invitation.
 */
public class MessageInviteClickListener implements View.OnClickListener {
    private final ProfileFriendInviteActivity activity;

    public MessageInviteClickListener(ProfileFriendInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // smsto: with an empty number leaves the recipient for the user to pick in the messaging
        // app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", activity.getString(R.string.profile_invite_content));
        EventLogger.onEvent(activity, "invite_friend", "invite_message");
        // Without a handler, startActivity would throw ActivityNotFoundException, so on such
        // devices the click only logs the event.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
