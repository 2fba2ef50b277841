package com.ss.android.sdk.app;

/**
 * Loads data of a kind (user info, settings, profile, contacts) from the API.
 */
public interface DataLoader<T> {
}
