package com.ss.android.sdk.activity.callback;

import org.json.JSONObject;

/**
 * Told when the data of the comment settings (blocked users...) changed.
 */
public interface CommentCallback {
    void onDataChanged(JSONObject data);
}
