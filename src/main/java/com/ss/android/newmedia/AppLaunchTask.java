/*
 * Logs the "launch"/"app_launch" event through EventLogger on the AsyncTask's background thread,
 * using the context of the BaseAppData passed in.
 */
package com.ss.android.newmedia;

import android.os.AsyncTask;

import com.ss.android.common.event.EventLogger;

/**
 * Reports the app's launch once the device is registered.
 */
class AppLaunchTask extends AsyncTask<Void, Void, Void> {
    private final BaseAppData appData;

    AppLaunchTask(BaseAppData appData) {
        this.appData = appData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EventLogger.onEvent(appData.context, "launch", "app_launch");
        return null;
    }
}
