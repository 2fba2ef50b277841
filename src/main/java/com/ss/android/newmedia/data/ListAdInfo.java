package com.ss.android.newmedia.data;

/**
 * The list ad of a feed query's answer: a tip shown over the feed after a refresh, and whether
 * duplicates of it were removed from the list.
 */
public class ListAdInfo extends TipItem {
    public boolean dupRemoved;
}
