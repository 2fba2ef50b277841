/*
 * Logs the choice, then asks the page's web view to run its appShowLargeImage script. With no
 * presenter state or no web view, only the log happens.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;

/** Confirms showing large images: the page loads again with them. */
class ConfirmLargeImageListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    ConfirmLargeImageListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logDetailEvent("show_large_image");
        if (activity.presenterState != null && activity.presenterState.webView != null) {
            activity.presenterState.webView.loadUrl("javascript:appShowLargeImage()");
        }
    }
}
