package com.ss.android.topic.model;

/**
 * What a user may do to a post of a forum, with the action type the API knows it by.
 */
public enum UserPermType {
    /** Report a thread. */
    THREAD_SET_ONLY(1);

    public final int mActionType;

    UserPermType(int actionType) {
        mActionType = actionType;
    }
}
