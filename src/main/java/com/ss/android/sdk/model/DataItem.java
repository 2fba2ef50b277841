package com.ss.android.sdk.model;

/**
 * A piece of data a {@link com.ss.android.sdk.app.DataLoader} loads (user info, settings...).
 */
public class DataItem {
}
