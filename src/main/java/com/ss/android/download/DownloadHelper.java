package com.ss.android.download;

import android.content.Context;

import java.io.File;

/**
 * Acts on the app's downloads.
 */
public class DownloadHelper {

    private static DownloadHelper sInstance;

    private DownloadHelper() {
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadHelper();
        }
        return sInstance;
    }

    /**
     * The APK of the download was installed: the download and its file are removed, so it is
     * not offered or matched again.
     */
    public void handleAppInstalled(Context context, long id) {
        String path = DownloadManager.getInstance(context).remove(id);
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
