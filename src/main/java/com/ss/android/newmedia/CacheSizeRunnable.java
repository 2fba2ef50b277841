package com.ss.android.newmedia;

/**
 * Tells the cache size listeners, on the main thread, the size just calculated.
 */
class CacheSizeRunnable implements Runnable {
    private final BaseAppData appData;

    CacheSizeRunnable(BaseAppData appData) {
        this.appData = appData;
    }

    @Override
    public void run() {
        appData.notifyCacheSizeListeners();
    }
}
