package com.ss.android.sdk.model;

/**
 * A reference to an item in a list of the app.
 */
public interface ItemRef {
}
