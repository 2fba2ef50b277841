package com.ss.android.newmedia.data;

/**
 * The ad part of a feed query's answer: whether duplicates of it were removed from the list.
 */
public class ListAdInfo {
    public boolean dupRemoved;
}
