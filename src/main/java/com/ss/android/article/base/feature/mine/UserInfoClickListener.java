/*
 * Opens the user's own profile screen when the drawer's user area is tapped, after logging an
 * "enter_mine" event through the drawer fragment.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.user.social.SocialMyProfileActivity;

/**
 * The drawer's user area: opens the user's own profile.
 */
public class UserInfoClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public UserInfoClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // getActivity() is null once the fragment is detached, and then there is no context to
        // start the profile from.
        if (activity == null) {
            return;
        }
        fragment.onEvent("enter_mine");
        activity.startActivity(new Intent(activity, SocialMyProfileActivity.class));
    }
}
