/*
 * Reports whether a package is installed by asking the package manager for its info and treating a
 * not-found error as absent.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package helpers.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** True when the package is installed on the device. */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details, and the returned info is discarded; only whether
            // the lookup throws decides the result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
