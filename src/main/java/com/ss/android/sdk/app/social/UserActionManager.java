package com.ss.android.sdk.app.social;

import android.content.Context;

import com.ss.android.sdk.app.follow.FollowEvent;
import com.ss.android.sdk.app.follow.FollowManager;

/**
 * Follow and block actions of a screen on a user, through {@link FollowManager}; the screen's
 * listener is told the user once the action succeeded.
 */
public class UserActionManager {

    /** Told that an action changed a user; type is the action, 1 follow or 2 block. */
    public interface UserActionListener {
        void onAccountChanged(int type, int id, BaseUser user);

        void onAccountChanged(int type, BaseUser user);
    }

    private final FollowManager followManager;

    private UserActionManager(Context context) {
        followManager = FollowManager.getInstance(context);
    }

    public static UserActionManager getInstance(Context context) {
        return new UserActionManager(context);
    }

    public void follow(BaseUser user, boolean follow, UserActionListener listener) {
        followManager.follow(user, follow, forward(user, listener));
    }

    public void block(BaseUser user, boolean block, UserActionListener listener) {
        followManager.block(user, block, forward(user, listener));
    }

    private static FollowManager.Listener forward(final BaseUser user, final UserActionListener listener) {
        if (listener == null) {
            return null;
        }
        return new FollowManager.Listener() {
            @Override
            public void onFollowActionStart(int flags, FollowEvent event) {
            }

            @Override
            public void onFollowActionDone(int flags, int action, FollowEvent event) {
                if (flags == 0) {
                    listener.onAccountChanged(action, user);
                }
            }
        };
    }
}
