package com.ss.android.topic.model;

import java.io.Serializable;

/**
 * A comment of a forum post: its id and its author; passed to the post screen in an intent.
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mId;
    public User mUser;
}
