package com.ss.android.topic.model;

import java.io.Serializable;

/**
 * A user of the forums.
 */
public class User implements Serializable {
    public long mId;
    public String mScreenName;
}
