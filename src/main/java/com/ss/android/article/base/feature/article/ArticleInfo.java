package com.ss.android.article.base.feature.article;

import com.ss.android.article.base.feature.subscribe.model.EntryItem;

import org.json.JSONObject;

/**
 * The media (PGC account) an article comes from: its name, avatar and user, and the
 * subscription entry of the media.
 */
public class ArticleInfo {

    public final long mediaId;
    public String name;
    public String avatarUrl;
    public long userId;
    public EntryItem entry;

    public ArticleInfo(long mediaId) {
        this.mediaId = mediaId;
    }

    /** Reads "media_info" of an article; null when json is null or has no media id. */
    public static ArticleInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = json.optLong("media_id");
        if (id <= 0L) {
            return null;
        }
        ArticleInfo info = new ArticleInfo(id);
        info.name = json.optString("name");
        info.avatarUrl = json.optString("avatar_url");
        info.userId = json.optLong("user_id");
        info.entry = EntryItem.obtain(id);
        if (info.entry.mName == null || info.entry.mName.length() == 0) {
            info.entry.mName = info.name;
            info.entry.mIconUrl = info.avatarUrl;
        }
        if (json.has("subscribed")) {
            info.entry.setSubscribed(json.optBoolean("subscribed"));
        }
        return info;
    }

    /** Whether a subscribe or unsubscribe of the media is under way. */
    public boolean isLoading() {
        return entry != null && entry.isLoading();
    }

    public boolean isSubscribed() {
        return entry != null && entry.isSubscribed();
    }
}
