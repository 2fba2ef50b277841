package com.ss.android.sdk.app;

/**
 * Something that shows an item and is updated when the item changes.
 */
public interface ItemHolder {
}
