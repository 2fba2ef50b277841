/*
 * Click handler that starts a login through the fragment's login method, using the "mobile"
 * platform key.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The drawer's phone login button.
 */
public class MobileLoginClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public MobileLoginClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.login("mobile");
    }
}
