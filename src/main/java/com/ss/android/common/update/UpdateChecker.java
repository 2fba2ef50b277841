package com.ss.android.common.update;

/**
 * The way the app checks for a new version; the app's own check is the default.
 */
public interface UpdateChecker {
    UpdateChecker DEFAULT_CHECKER = new SSUpdateChecker();
}
