package com.ss.android.article.base.feature.share;

import com.ss.android.article.base.feature.article.Article;

import org.json.JSONObject;

/**
 * A share that was sent out (to WeChat): what was shared, kept until the share's result comes
 * back so that it can be reported.
 */
public class ShareEvent {

    /** The kind of share (201 article, 202 forum, 205 media entry, 203/204 update...). */
    public final int shareType;
    /** 0 WeChat session, 1 WeChat timeline. */
    public final int scene;
    public Article article;
    public String title;
    public long sourceId;
    public long groupId;
    public long itemId;
    public int aggrType;
    public String timestamp;
    public JSONObject extraJson;
    public long forumId;
    public long entryId;
    public long updateId;

    public ShareEvent(int shareType, int scene) {
        this.shareType = shareType;
        this.scene = scene;
    }
}
