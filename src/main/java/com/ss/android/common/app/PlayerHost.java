package com.ss.android.common.app;

/**
 * A screen that hosts a video player.
 */
public interface PlayerHost {
    /** True while the screen is in front (resumed). */
    boolean isActive();

    /** True after the screen was paused and before it resumes. */
    boolean isPaused();
}
