package com.ss.android.newmedia.app;

import android.content.Context;

import com.ss.android.download.Downloads;
import com.ss.android.newmedia.BaseAppData;

/**
 * Ties a screen's download callback to the app data, for the app downloads it starts.
 */
public class AppDownloadHelper {
    private final BaseAppData appData;
    private final Context context;
    private final Downloads.Callback callback;

    public AppDownloadHelper(BaseAppData appData, Context context, Downloads.Callback callback) {
        this.appData = appData;
        this.context = context;
        this.callback = callback;
    }
}
