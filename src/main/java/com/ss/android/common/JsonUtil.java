package com.ss.android.common;

import org.json.JSONObject;

/**
 * JSON reading helpers.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Reads a flag that the server may send as a boolean, a number (non-zero is true) or a
     * string ("true"/"1"); the default when it is absent or unreadable.
     */
    public static boolean optBoolean(JSONObject json, String name, boolean defaultValue) {
        if (json == null || name == null || !json.has(name) || json.isNull(name)) {
            return defaultValue;
        }
        Object value = json.opt(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
