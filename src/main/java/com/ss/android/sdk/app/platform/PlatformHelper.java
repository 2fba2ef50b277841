package com.ss.android.sdk.app.platform;

/**
 * Helps with the share platforms of the app.
 */
public class PlatformHelper {
}
