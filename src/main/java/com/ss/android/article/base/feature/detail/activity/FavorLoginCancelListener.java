package com.ss.android.article.base.feature.detail.activity;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/**
 * "Cancel" in the favourite login prompt: the prompt closes and the choice is logged.
 */
class FavorLoginCancelListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;

    FavorLoginCancelListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventLogger.onEvent(activity, "auth", "login_detail_favor_cancel");
        dialog.dismiss();
    }
}
