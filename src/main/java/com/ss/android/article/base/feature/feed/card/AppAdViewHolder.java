/*
 * Extends the feed row holder for app ads. applyBindState draws the shared ad row, picks an open
 * or download label from whether the package is installed, and fills the app name and label views.
 * onRowClick logs the click and then tries, in order, the app's launch intent, a download of
 * downloadUrl through the app's own download manager, and the ad's web page.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.download.DownloadManager;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of an app ad: title, image, app name and whether a tap opens the installed app or
 * downloads it.
 */
public class AppAdViewHolder extends FeedItemViewHolder {

    /** the download state shown for the bound ad; cleared when another ad is bound */
    public String appDownloadInfo;

    public AppAdViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, int displayMode,
            ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth, int imageHeight,
            int itemWidthWide, AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        // The base holder binds the row first, and the ad parts below are filled on top of it.
        super.applyBindState();
        AppAd ad = feedItem.appAd;
        // A row with no app ad keeps only the base binding.
        if (ad == null) {
            return;
        }
        // Uses the ad's own image info when it has one, or else the image adImage gives for the
        // ad.
        bindAdRow(ad, ad.imageInfo != null ? ad.imageInfo : adImage(ad));
        // The install check runs only while no label is set. An ad shown once with the download
        // label keeps it on rebind, even if the app was installed in the meantime.
        if (appDownloadInfo == null) {
            boolean installed = IntentUtils.isInstalled(context, ad.packageName);
            appDownloadInfo = context.getString(installed ? R.string.feed_app_ad_open : R.string.feed_app_ad_download);
        }
        inflateAppAd(false, 1);
        // The name and label views are set only when present after inflateAppAd.
        if (appAdName != null) {
            appAdName.setText(ad.appName);
        }
        if (appAdDetail != null) {
            appAdDetail.setText(appDownloadInfo);
        }
    }

    /** opens the installed app, else downloads it (the app's own downloads), else opens its web page */
    @Override
    protected void onRowClick(View v) {
        AppAd ad = feedItem != null ? feedItem.appAd : null;
        if (ad == null) {
            return;
        }
        // The event is logged before any branch, so a tap that ends with nothing to open is still
        // counted.
        EventLogger.onEvent(context, "feed_download_ad", "click", ad.id, 0L);
        Intent intent = IntentUtils.getLaunchIntent(context, ad.packageName);
        // The download runs only when the app has no launch intent and the url is non-empty;
        // enqueue hands it off, and no screen is started.
        if (intent == null && ad.downloadUrl != null && ad.downloadUrl.length() > 0) {
            DownloadManager.getInstance(context).enqueue(ad.downloadUrl, ad.appName);
            return;
        }
        // With no launch intent and no download url, the web page is the last choice, and an empty
        // webUrl ends the click.
        if (intent == null) {
            if (ad.webUrl == null || ad.webUrl.length() == 0) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.webUrl));
        }
        // NEW_TASK lets startActivity succeed even when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start, such as no app that can handle the url, is swallowed, so the tap
        // just does nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // nothing can open it
        }
    }
}
