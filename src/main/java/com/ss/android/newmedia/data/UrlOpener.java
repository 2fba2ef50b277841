package com.ss.android.newmedia.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.newmedia.ErrorHelper;

/**
 * Opens an item's url: an app url through the app's link screen, a web url in a browser
 * (with the page it was found on as referer).
 */
public final class UrlOpener {
    private UrlOpener() {
    }

    public static void openUrl(Context context, String url, String referer) {
        openUrl(context, url, false, referer);
    }

    public static void openUrl(Context context, String url, boolean newTask, String referer) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        String resolved = LinkResolver.resolve(url);
        if (ErrorHelper.isHttpUrl(resolved)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolved));
            if (referer != null) {
                intent.putExtra("referer", referer);
            }
            if (newTask || !(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
                // no browser
            }
        } else {
            ErrorHelper.openSchema(context, resolved);
        }
    }
}
