/*
 * Click handler for the drawer's offline button, which acts as a toggle on the state of
 * CategoryDownloadManager.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;

/**
 * The drawer's offline button: stops a running download, or opens the choice of categories to download.
 */
public class OfflineClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public OfflineClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity; the click then does nothing at all, not even a
        // cancel.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // While a download runs, the click cancels it, reports "offline_cancel" and returns, so
        // DownloadActivity is not opened. Otherwise it reports "offline" and opens
        // DownloadActivity.
        if (CategoryDownloadManager.isDownloading()) {
            fragment.onEvent("offline_cancel");
            CategoryDownloadManager.cancelDownload();
            return;
        }
        fragment.onEvent("offline");
        activity.startActivity(new Intent(activity, DownloadActivity.class));
    }
}
