package com.ss.android.common;

import org.json.JSONObject;

/**
 * A thread that calls the app's API and parses its answer.
 */
public class ApiThread extends Thread {

    public ApiThread() {
        super("ApiThread");
    }

    /** A flag of an API answer; see {@link JsonUtil#optBoolean}. */
    public static boolean optBoolean(JSONObject json, String name, boolean defaultValue) {
        return JsonUtil.optBoolean(json, name, defaultValue);
    }
}
