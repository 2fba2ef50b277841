/*
 * Forwards every download the web view starts, with its url, user agent, content disposition, MIME
 * type and length, unchanged to the detail page's handleDownload; it keeps no state of its own.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.webkit.DownloadListener;

/** Hands the web view's downloads to the page. */
class DownloadHandler implements DownloadListener {
    private final DetailActivity activity;

    DownloadHandler(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
        activity.handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }
}
