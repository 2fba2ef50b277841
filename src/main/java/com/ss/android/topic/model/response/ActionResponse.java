package com.ss.android.topic.model.response;

/**
 * The answer to an action on a post: whether the server took it.
 */
public class ActionResponse {
    public boolean mSuccess;
}
