/*
 * Sends a tap on the drawer's WeChat button to the drawer fragment's login with the platform key
 * "weixin"; the fragment does all the work.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The drawer's WeChat login button.
 */
public class WeixinLoginClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public WeixinLoginClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.login("weixin");
    }
}
