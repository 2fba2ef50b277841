package com.ss.android.article.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra JSON of impression reports.
 */
public class ImpressionJsonUtils {

    /** {"group_id", "item_id", "video_id" when there is one} as a string. */
    public static String buildExtraJson(long groupId, long itemId, String videoId) {
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
            json.put("item_id", itemId);
            if (videoId != null && videoId.length() > 0) {
                json.put("video_id", videoId);
            }
        } catch (JSONException e) {
            // keys are plain strings: cannot happen
        }
        return json.toString();
    }
}
