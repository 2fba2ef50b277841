/*
 * Builds launch and shortcut intents and asks the package manager about activities and APK files.
 * getLaunchIntent asks the package manager first. For the app's own package only, it falls back to
 * resolving a MAIN/LAUNCHER activity. Its alias and the two installed checks only delegate.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Intent and package helpers.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** The intent that starts the package's launcher activity (as a fresh task), or null. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The fallback runs only when no launch intent was found and the package is this app; the
        // first resolved activity is used.
        if (intent == null && packageName.equals(context.getPackageName())) {
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            main.setPackage(packageName);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(main, 0);
            if (list != null && !list.isEmpty() && list.get(0).activityInfo != null) {
                // The copy keeps the action, category and package of main, and setClassName then
                // pins the chosen activity.
                intent = new Intent(main);
                intent.setClassName(packageName, list.get(0).activityInfo.name);
            }
        }
        if (intent != null) {
            // Both kinds of result get these flags; NEW_TASK lets a context that is not an
            // activity start the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return getLaunchIntent(context, packageName);
    }

    /** True when some activity can take the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtils.isInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return PackageUtils.isInstalled(context, packageName);
    }

    /** True when the file at path is an APK of the package. */
    public static boolean isApkOfPackage(Context context, String path, String packageName) {
        if (context == null || StringUtils.isEmpty(path) || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 reads only basic package information; any exception while parsing the
            // archive counts as no match.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            return info != null && packageName.equals(info.packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks the launcher to add a home screen shortcut that starts the intent. */
    public static void createShortcut(Context context, Intent target, String name) {
        if (context == null || target == null) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);
        // The broadcast is only a request; nothing here confirms that a shortcut was added.
        context.sendBroadcast(shortcut);
    }
}
