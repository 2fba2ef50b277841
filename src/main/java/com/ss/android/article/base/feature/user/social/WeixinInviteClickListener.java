/*
 * On a click, logs an invite_friend event with the label invite_weixin, then calls the invite
 * activity's shareToWeixin.
 */
package com.ss.android.article.base.feature.user.social;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * The WeChat entry of the invite page: invites friends through WeChat.
 */
public class WeixinInviteClickListener implements View.OnClickListener {
    private final ProfileFriendInviteActivity activity;

    public WeixinInviteClickListener(ProfileFriendInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Logged before sharing, so the event counts taps whether or not the share goes through.
        EventLogger.onEvent(activity, "invite_friend", "invite_weixin");
        activity.shareToWeixin();
    }
}
