package com.ss.android.sdk.model;

/**
 * Data of an item waiting to be shown.
 */
public class ItemData {
}
