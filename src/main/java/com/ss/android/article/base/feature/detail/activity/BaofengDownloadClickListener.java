/*
 * The event is logged before the dismiss. The button index which is ignored, so any button wired
 * to this listener logs the same event.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;

/** The video alert's download button: logged, then the dialog closes. */
class BaofengDownloadClickListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    BaofengDownloadClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logDetailEvent("video_alert_download");
        dialog.dismiss();
    }
}
