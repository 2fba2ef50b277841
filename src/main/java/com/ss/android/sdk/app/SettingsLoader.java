package com.ss.android.sdk.app;

/**
 * The user's settings data, as loaded by an {@link ItemLoader}.
 */
public interface SettingsLoader {
}
