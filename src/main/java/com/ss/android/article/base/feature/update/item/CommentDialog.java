/*
 * Binds one recommended user's name and follow button in a list row and runs the follow toggle.
 * bindView finds the views and must come before bind, which shows the user. init supplies the
 * handler that receives the result and the toaster used when there is no network.
 */
package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.app.follow.FollowEvent;
import com.ss.android.sdk.app.follow.FollowManager;
import com.ss.android.sdk.model.UserInfo;

/**
 * One user of a "recommended users" row of the updates list, with a follow button. A follow or
 * unfollow goes through FollowManager; its result goes to the row's handler as message 1005 (the
 * user, now in the new state) or 1006 (failed, arg1 the error code).
 */
public class CommentDialog {
    private final Activity activity;
    private MessageHandler handler;
    private View anchorView;
    private PopupHelper toaster;
    private TextView nameView;
    private TextView followButton;
    private UserInfo user;
    private int position;
    private boolean pending;

    /**
     * Only the activity is kept; source and type are not used.
     */
    public CommentDialog(Activity activity, int source, int type) {
        this.activity = activity;
    }

    public void init(MessageHandler handler, View anchorView, PopupHelper toaster) {
        this.handler = handler;
        this.anchorView = anchorView;
        this.toaster = toaster;
    }

    public void bindView(View view) {
        nameView = (TextView) view.findViewById(R.id.user_name);
        followButton = (TextView) view.findViewById(R.id.user_follow_btn);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        // The tag lets a recycled row view give back this object.
        view.setTag(this);
    }

    public void bind(int position, UserInfo user) {
        this.position = position;
        this.user = user;
        // A null user leaves the row's old text, and a later tap does nothing.
        if (user == null) {
            return;
        }
        nameView.setText(user.name);
        updateFollowButton();
    }

    public void setUserEnabled(boolean enabled) {
        if (followButton != null) {
            followButton.setEnabled(enabled);
        }
    }

    private void updateFollowButton() {
        followButton.setText(user.isFollowing() ? R.string.user_action_unfollow : R.string.user_action_follow);
    }

    private void toggleFollow() {
        // pending blocks taps while a request runs, so the same user is not toggled twice.
        if (user == null || pending) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (toaster != null && anchorView != null) {
                toaster.showToast(anchorView, 0, activity.getString(R.string.ss_error_no_connections));
            }
            return;
        }
        pending = true;
        // The user at tap time is kept, since the row may be rebound to another user before the
        // result comes.
        final UserInfo target = user;
        FollowManager.getInstance(activity).follow(target, !target.isFollowing(), new FollowManager.Listener() {
            @Override
            public void onFollowActionStart(int flags, FollowEvent event) {
            }

            @Override
            public void onFollowActionDone(int flags, int action, FollowEvent event) {
                // Any nonzero flags are reported as error code 18.
                onFollowDone(target, flags == 0 ? 0 : 18);
            }
        });
    }

    private void onFollowDone(UserInfo target, int errorCode) {
        pending = false;
        // The button is redrawn only if the row still shows that user.
        if (target == user) {
            updateFollowButton();
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(errorCode == 0 ? 1005 : 1006, target);
            msg.arg1 = errorCode;
            // arg2 carries the row position so the handler can find the row.
            msg.arg2 = position;
            handler.sendMessage(msg);
        }
    }
}
