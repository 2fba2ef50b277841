package com.ss.android.common.update;

/**
 * The app's own update check, through {@link UpdateManager}.
 */
public class SSUpdateChecker implements UpdateChecker {
}
