package com.ss.android.article.base.feature.mine;

import org.json.JSONObject;

/**
 * An entry of the mine page given by the server's config: its key (for badges and events), title,
 * url and whether it shows a "new" tag. Built-in entries carry an icon resource instead.
 */
public class MineItem {
    /** 0 for an entry of the config. */
    public int icon_res;
    public String key;
    public String text;
    public String url;
    /** Positive while the entry shows a "new" tag. */
    public int tip_new;

    void readJson(JSONObject json) {
        key = json.optString("key", "");
        text = json.optString("text", "");
        url = json.optString("url", "");
        tip_new = json.optInt("tip_new");
    }

    static MineItem fromJson(JSONObject json) {
        if (json == null || json.optString("key", "").length() == 0) {
            return null;
        }
        MineItem item = new MineItem();
        item.readJson(json);
        return item;
    }
}
