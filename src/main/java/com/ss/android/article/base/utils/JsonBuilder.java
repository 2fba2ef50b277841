package com.ss.android.article.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a JSONObject without the checked exceptions of its put methods. */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only a null key or a non-finite number fails; the pair is left out
        }
        return this;
    }

    public JSONObject create() {
        return json;
    }
}
