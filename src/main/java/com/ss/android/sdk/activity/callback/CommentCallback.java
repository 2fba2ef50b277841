package com.ss.android.sdk.activity.callback;

import com.ss.android.sdk.model.DataItem;

/**
 * Told when the user's settings data (the users followed) changed.
 */
public interface CommentCallback {
    void onDataChanged(DataItem data);
}
