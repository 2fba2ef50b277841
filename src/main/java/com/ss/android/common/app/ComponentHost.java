package com.ss.android.common.app;

/**
 * A screen part that hosts other components and says whether its views may still be used.
 */
public interface ComponentHost {
    boolean isViewValid();
}
