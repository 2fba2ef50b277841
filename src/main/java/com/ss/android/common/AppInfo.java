package com.ss.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ss.android.common.util.ManifestMetaReader;

/**
 * What the app knows about itself: its context, version (from the package) and the app id,
 * channel and API version declared as manifest meta-data ("meta_app_id",
 * "meta_umeng_channel", "meta_api_version").
 */
public class AppInfo {

    private static volatile int sAppId;

    private final Context context;
    private final String versionName;
    private final int versionCode;
    private final String channel;
    private final String apiVersion;

    public AppInfo(Context context) {
        this.context = context;
        String name = "";
        int code = 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName != null ? info.versionName : "";
            code = info.versionCode;
        } catch (Exception e) {
            // the package of the running app is always known; the defaults stay otherwise
        }
        versionName = name;
        versionCode = code;
        ManifestMetaReader meta = ManifestMetaReader.getInstance(context);
        channel = meta.getMetaOrDefault("meta_umeng_channel", "");
        apiVersion = meta.getMetaOrDefault("meta_api_version", String.valueOf(code));
        try {
            sAppId = Integer.parseInt(meta.getMetaOrDefault("meta_app_id", "0").trim());
        } catch (NumberFormatException e) {
            sAppId = 0;
        }
    }

    /** The id of the app, as declared in the manifest (0 when it is not). */
    public static int getAppId() {
        return sAppId;
    }

    public Context getContext() {
        return context;
    }

    public String getVersion() {
        return versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The version of the manifest the app runs with: the package's version name. */
    public String getManifestVersion() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /** The recommended apps as sent by the server (JSON), saved in the app's settings; "" when none. */
    public String getRecommendInfo() {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getString("recommend_info", "");
    }
}
