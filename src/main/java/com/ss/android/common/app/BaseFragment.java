package com.ss.android.common.app;

import android.os.Message;

/**
 * A fragment whose parts register for its lifecycle as {@link LifecycleListener}s.
 */
public class BaseFragment extends AbsFragment {

    public void registerLifecycleListener(LifecycleListener listener) {
        registerLifeCycleMonitor(listener);
    }

    /** Handles a message meant for the fragment; this base handles none. */
    public void handleMessage(Message msg) {
    }

    /** True while the fragment is added with its view and may handle results. */
    public boolean isFragmentReady() {
        return isViewValid();
    }
}
