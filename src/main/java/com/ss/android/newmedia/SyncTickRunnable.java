package com.ss.android.newmedia;

/**
 * Runs the app data's periodic sync once the update check has set its delay.
 */
class SyncTickRunnable implements Runnable {
    private final BaseAppData appData;

    SyncTickRunnable(BaseAppData appData) {
        this.appData = appData;
    }

    @Override
    public void run() {
        appData.onSyncTick();
    }
}
