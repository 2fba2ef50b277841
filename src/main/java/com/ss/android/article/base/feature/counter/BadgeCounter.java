package com.ss.android.article.base.feature.counter;

import android.content.Context;

import com.ss.android.article.base.feature.update.entity.FriendUpdateInfo;

import org.json.JSONObject;

/**
 * Count of unread updates of one kind (0 updates, 1 comments on the user's updates, 2 friend
 * updates), with the latest friend shown next to it.
 */
public class BadgeCounter extends RemoteCounter {
    private FriendUpdateInfo info;

    public BadgeCounter(Context context, int type) {
        super(context, "update_" + type);
        fetch();
    }

    /** The latest friend with an update, or null. */
    public FriendUpdateInfo getInfo() {
        return info;
    }

    @Override
    void onData(JSONObject data) {
        FriendUpdateInfo latest = new FriendUpdateInfo();
        latest.avatarUrl = data.optString("avatar_url", "");
        info = latest;
    }
}
