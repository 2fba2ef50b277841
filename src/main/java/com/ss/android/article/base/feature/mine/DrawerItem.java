package com.ss.android.article.base.feature.mine;

import com.ss.android.newmedia.data.ImageInfo;

import org.json.JSONObject;

/**
 * An entry of the left drawer: a built-in one (icon and title resources) or one of the server's
 * config (icon_res 0), with its day and night icons and the position it is inserted at.
 */
public class DrawerItem extends MineItem {
    public int text_res;
    /** Where a config entry goes among the built-in ones; -1 appends it. */
    public int position = -1;
    public ImageInfo icon;
    public ImageInfo icon_night;

    public DrawerItem(int iconRes, int textRes) {
        this.icon_res = iconRes;
        this.text_res = textRes;
    }

    static DrawerItem fromJsonItem(JSONObject json) {
        if (json == null || json.optString("key", "").length() == 0) {
            return null;
        }
        DrawerItem item = new DrawerItem(0, 0);
        item.readJson(json);
        item.position = json.optInt("position", -1);
        item.icon = ImageInfo.fromJson(json.optJSONObject("icon"), false);
        item.icon_night = ImageInfo.fromJson(json.optJSONObject("icon_night"), false);
        if (item.icon_night == null) {
            item.icon_night = item.icon;
        }
        return item;
    }
}
