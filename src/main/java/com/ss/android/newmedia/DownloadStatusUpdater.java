package com.ss.android.newmedia;

/**
 * Sets the status of a download (e.g. 4: the downloaded app was installed).
 */
public interface DownloadStatusUpdater {
    void updateStatus(long downloadId, int status);
}
