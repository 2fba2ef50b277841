package com.ss.android.common.activity;

import com.ss.android.common.app.LifeCycleMonitor;

/**
 * An activity that passes its lifecycle on to the monitors added to it.
 */
public interface LifecycleActivity {
    void addLifecycleMonitor(LifeCycleMonitor monitor);

    void removeLifecycleMonitor(LifeCycleMonitor monitor);
}
