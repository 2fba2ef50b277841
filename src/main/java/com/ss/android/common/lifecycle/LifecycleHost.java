package com.ss.android.common.lifecycle;

/**
 * The screen that hosts a list: says whether it is in front.
 */
public interface LifecycleHost {
    boolean isActive();
}
