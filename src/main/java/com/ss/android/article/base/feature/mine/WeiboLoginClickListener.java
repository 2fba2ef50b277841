/*
 * Sends a tap on the drawer's Weibo button to the drawer fragment's login with the platform key
 * "sina_weibo"; the fragment does all the work.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The drawer's Weibo login button.
 */
public class WeiboLoginClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public WeiboLoginClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.login("sina_weibo");
    }
}
