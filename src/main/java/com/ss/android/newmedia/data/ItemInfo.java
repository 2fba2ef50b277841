package com.ss.android.newmedia.data;

/**
 * A named count the app reports with its requests (written as "name-value").
 */
public class ItemInfo {
    public String name;
    public long value;
}
