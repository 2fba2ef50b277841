package com.ss.android.topic.model;

/**
 * A forum (topic) that posts belong to.
 */
public class Forum {
    public long mId;
}
