/*
 * Holds an article's id, title, thumbnail URL and video flag, read from an update's group object
 * by the package-private fromJson.
 */
package com.ss.android.article.base.feature.update.model;

import org.json.JSONObject;

/**
 * The article (group) an update refers to.
 */
public class UpdateGroup {
    public long groupId;
    public String title;
    public String thumbUrl;
    public boolean video;

    public boolean hasVideo() {
        return video;
    }

    static UpdateGroup fromJson(JSONObject json) {
        // A missing group object gives a null group; absent keys give 0, empty strings or false.
        if (json == null) {
            return null;
        }
        UpdateGroup group = new UpdateGroup();
        group.groupId = json.optLong("group_id");
        group.title = json.optString("title", "");
        group.thumbUrl = json.optString("thumb_url", "");
        group.video = json.optBoolean("has_video", false);
        return group;
    }
}
