package com.ss.android.common;

import org.json.JSONObject;

/**
 * JSON reading helpers of list responses.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /** A flag sent as a boolean, a number or a string; see {@link JsonUtil#optBoolean}. */
    public static boolean optBoolean(JSONObject json, String name, boolean defaultValue) {
        return JsonUtil.optBoolean(json, name, defaultValue);
    }

    /** The "has_more" flag of a list response. */
    public static boolean getHasMore(JSONObject json, boolean defaultValue) {
        return JsonUtil.optBoolean(json, "has_more", defaultValue);
    }
}
