package com.ss.android.article.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;

/**
 * Receives the tap on the offline download notification: with the extra "cancel_download" it
 * cancels the running download.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getBooleanExtra("cancel_download", false)) {
            CategoryDownloadManager.cancelDownload();
        }
    }
}
