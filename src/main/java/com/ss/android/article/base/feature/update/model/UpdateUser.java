package com.ss.android.article.base.feature.update.model;

import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.follow.FollowEvent;
import com.ss.android.sdk.app.follow.FollowManager;
import com.ss.android.sdk.app.social.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user as shown in updates: author, digger, commenter or reply target.
 */
public class UpdateUser extends BaseUser {
    /** The user id, the same value as {@code userId}. */
    public long id;
    public String name;
    public String avatarUrl;
    public String description;
    public boolean verified;
    /** 1 for a forum moderator. */
    public int role;
    public List<ImageInfo> badges = new ArrayList<ImageInfo>();

    public UpdateUser(long userId) {
        super(userId);
        this.id = userId;
    }

    /** Takes the new follow or block state of a follow action on this user. */
    public void applyFollowEvent(FollowEvent event) {
        if (event == null) {
            return;
        }
        if (event.action == FollowManager.ACTION_FOLLOW) {
            setFollowing(event.on);
        } else if (event.action == FollowManager.ACTION_BLOCK) {
            setBlocking(event.on);
            if (event.on) {
                setFollowing(false);
            }
        }
    }

    /**
     * Reads a user object of the API; returns null without a positive user id when
     * {@code needId} is set.
     */
    public static UpdateUser fromJson(JSONObject json, boolean needId) {
        if (json == null) {
            return null;
        }
        long userId = json.optLong("user_id", json.optLong("id"));
        if (needId && userId <= 0) {
            return null;
        }
        UpdateUser user = new UpdateUser(userId);
        user.mediaId = json.optLong("media_id");
        user.name = json.optString("screen_name", json.optString("name", ""));
        user.avatarUrl = json.optString("avatar_url", "");
        user.description = json.optString("description", "");
        user.verified = json.optBoolean("user_verified", false);
        user.role = json.optInt("role");
        user.following = json.optBoolean("is_following", false);
        user.blocking = json.optBoolean("is_blocking", false);
        JSONArray badges = json.optJSONArray("badges");
        if (badges != null) {
            for (int i = 0; i < badges.length(); i++) {
                ImageInfo badge = ImageInfo.fromJson(badges.optJSONObject(i), false);
                if (badge != null) {
                    user.badges.add(badge);
                }
            }
        }
        return user;
    }
}
