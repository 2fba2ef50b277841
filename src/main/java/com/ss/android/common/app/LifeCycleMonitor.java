package com.ss.android.common.app;

/**
 * Told of the lifecycle of the activity or fragment it is registered with.
 */
public interface LifeCycleMonitor {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
