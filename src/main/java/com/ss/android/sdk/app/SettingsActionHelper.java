package com.ss.android.sdk.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.BaseAppData;

import java.io.File;

/**
 * The actions of the settings screen: clearing the app's caches and checking for a newer
 * version, each in the background with the listener told on the main thread.
 */
public class SettingsActionHelper {
    static final String CHECK_VERSION_URL = Constants.url("/2/app/check_version/");

    /** Told when an action ended. */
    public interface ActionListener {
        void onClearCacheDone();

        void onCheckVersionDone();
    }

    private final Context context;
    private final ActionListener listener;
    private final BaseAppData.RefreshListener refreshListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SettingsActionHelper(Context context, ActionListener listener, BaseAppData.RefreshListener refreshListener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.refreshListener = refreshListener;
    }

    /** Deletes the files of the cache directories, then tells the listener. */
    public void clearCache() {
        new Thread("clear-cache") {
            @Override
            public void run() {
                deleteContents(context.getCacheDir());
                deleteContents(context.getExternalCacheDir());
                mainHandler.post(() -> {
                    listener.onClearCacheDone();
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                });
            }
        }.start();
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Asks the API for the newest version; the answer is kept in the preferences "app_update"
     * ("latest_version_code") for the update check, then the listener is told.
     */
    public void checkVersion() {
        new Thread("check-version") {
            @Override
            public void run() {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String body = NetworkUtils.executeGet(8192, CHECK_VERSION_URL + "?version_code=" + info.versionCode);
                    org.json.JSONObject json = new org.json.JSONObject(body);
                    if ("success".equals(json.optString("message"))) {
                        int latest = json.getJSONObject("data").optInt("version_code", info.versionCode);
                        context.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
                                .putInt("latest_version_code", latest).apply();
                    }
                } catch (Exception e) {
                    // the check is tried again next time
                }
                mainHandler.post(listener::onCheckVersionDone);
            }
        }.start();
    }
}
