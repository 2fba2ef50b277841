/*
 * Checks whether a feed ad's app package is installed.
 */
package com.ss.android.article.base.feature.article;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * An ad that downloads an app.
 */
public class DownloadAd extends FeedAd {

    public boolean isInstalled(Context context) {
        if (context == null || !notEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so returning true
            // here means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
