/*
 * Click handler that opens LoginActivity from the drawer fragment's host activity after reporting
 * the "login_more" event.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.sdk.activity.LoginActivity;

/**
 * The drawer's "more login" button: opens the login screen with every platform.
 */
public class MoreLoginClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public MoreLoginClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null while the fragment is detached; the click then does nothing and no
        // event is reported.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        fragment.onEvent("login_more");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
