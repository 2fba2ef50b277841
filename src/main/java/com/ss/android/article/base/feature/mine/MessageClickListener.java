package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;

/**
 * The drawer's message entry: opens the updates of friends and the comments on the user's updates.
 */
public class MessageClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public MessageClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        fragment.onEvent("message");
        activity.startActivity(new Intent(activity, ProfileUpdateActivity.class));
    }
}
