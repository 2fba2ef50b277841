/*
 * Handles taps on links in an update's text. It logs a click_link event under the holder's page
 * name, then opens http and https links in BrowserActivity and hands other schemes to the system
 * as a view intent.
 */
package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.article.base.utils.link.LinkClickListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * A link in the text of an update: web links open in the browser screen, other links (app
 * schemes) go to whatever handles them.
 */
public class UpdateLinkClickListener implements LinkClickListener {
    private final UpdateItemViewHolder holder;
    private final Activity activity;

    public UpdateLinkClickListener(UpdateItemViewHolder holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onLinkClick(String url) {
        // Nothing is logged or opened when there is no activity or the url is null or empty.
        if (activity == null || url == null || url.length() == 0) {
            return;
        }
        EventLogger.onEvent(activity, holder.pageName, "click_link");
        Uri uri = Uri.parse(url);
        Intent intent;
        // Scheme matching is exact, so an upper-case "HTTP" scheme falls to the view intent
        // branch.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            intent = new Intent(activity, BrowserActivity.class);
            intent.setData(uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // A scheme that no installed app handles is dropped here, which avoids the
            // ActivityNotFoundException that startActivity would throw.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return;
            }
        }
        activity.startActivity(intent);
    }
}
