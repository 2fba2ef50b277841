package com.ss.android.common.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the app knows of its newest version: the version, where to get it, whether it must be
 * installed, and the APK fetched ahead of time. Until a check announces a version, there is no
 * update.
 */
public class UpdateManager {

    /** Told when an update check finished. */
    public interface UpdateListener {
        void onUpdateChecked();
    }

    /** Seconds between two update checks: 6 hours. */
    private static final int CHECK_DELAY_SECONDS = 6 * 3600;

    private static final UpdateManager sInstance = new UpdateManager();

    private int latestVersionCode;
    private String latestVersionName;
    private String downloadUrl;
    private boolean forceUpdate;
    private boolean preDownloadEnabled;
    private int preDownloadDelayDays;
    private long preDownloadDelaySecond = -1L;
    private volatile File preDownloadedFile;
    private boolean preDownloading;

    public static UpdateManager getInstance() {
        return sInstance;
    }

    public int getCheckDelaySeconds() {
        return CHECK_DELAY_SECONDS;
    }

    /** True when a newer version was announced. */
    public synchronized boolean isUpdateAvailable() {
        return latestVersionCode > 0 && downloadUrl != null;
    }

    public synchronized int getLatestVersionCode() {
        return latestVersionCode;
    }

    public synchronized boolean isForceUpdate() {
        return forceUpdate;
    }

    public synchronized boolean isPreDownloadEnabled() {
        return preDownloadEnabled;
    }

    public synchronized int getPreDownloadDelayDays() {
        return preDownloadDelayDays;
    }

    /** The pre-download delay in seconds; -1 when the delay is given in days. */
    public synchronized long getPreDownloadDelaySecond() {
        return preDownloadDelaySecond;
    }

    /** The APK fetched ahead of time, null until it is complete. */
    public File getPreDownloadedFile() {
        return preDownloadedFile;
    }

    /** Fetches the new version's APK in the background, once. */
    public synchronized void startPreDownload() {
        if (!isUpdateAvailable() || preDownloading || preDownloadedFile != null) {
            return;
        }
        preDownloading = true;
        final String url = downloadUrl;
        new Thread("update-predownload") {
            @Override
            public void run() {
                File file = null;
                try {
                    file = File.createTempFile("update", ".apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    preDownloadedFile = file;
                } catch (Exception e) {
                    Logger.w("UpdateManager", "pre download failed: " + e);
                    if (file != null && !file.delete()) {
                        file.deleteOnExit();
                    }
                } finally {
                    synchronized (UpdateManager.this) {
                        preDownloading = false;
                    }
                }
            }
        }.start();
    }

    /**
     * Tells the user of the new version; "update" opens its download. A forced update (or
     * force) cannot be dismissed by cancelling.
     */
    public void showUpdateDialog(final Context context, boolean force) {
        final String url;
        final String name;
        final boolean mustUpdate;
        synchronized (this) {
            if (!isUpdateAvailable() || context == null) {
                return;
            }
            url = downloadUrl;
            name = latestVersionName;
            mustUpdate = force || forceUpdate;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name != null ? name : String.valueOf(latestVersionCode));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.w("UpdateManager", "cannot open " + url + ": " + e);
                }
            }
        });
        if (!mustUpdate) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.setCancelable(!mustUpdate);
        builder.show();
    }
}
