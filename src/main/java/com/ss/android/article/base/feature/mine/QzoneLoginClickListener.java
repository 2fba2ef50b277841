/*
 * Click handler that starts a login through the fragment's login method, using the "qzone_sns"
 * platform key.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * The drawer's QQ login button.
 */
public class QzoneLoginClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public QzoneLoginClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.login("qzone_sns");
    }
}
