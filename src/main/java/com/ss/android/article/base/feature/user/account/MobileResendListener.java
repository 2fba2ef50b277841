/*
 * Clicking opens the user agreement in BrowserActivity, with the address built by Constants.url
 * from a fixed path. It sends nothing and reads none of the fragment's inputs.
 */
package com.ss.android.article.base.feature.user.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The user agreement link of a phone page: opens the agreement.
 */
public class MobileResendListener implements View.OnClickListener {
    private final AccountInputHelper.MobileInputFragment fragment;

    public MobileResendListener(AccountInputHelper.MobileInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to start the browser from, so the click is ignored.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(Constants.url("/2/wap/user_agreement/")));
        activity.startActivity(intent);
    }
}
