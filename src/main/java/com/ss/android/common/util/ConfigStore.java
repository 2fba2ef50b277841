/*
 * Lazily creates one shared instance backed by the private "config_store" preferences and reads
 * string values from it.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build and run configuration of the app, kept in the "config_store" preferences.
 */
public class ConfigStore {

    private static ConfigStore sInstance;

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context when there is one, so the singleton does not hold an
            // activity; the first caller's context is used and later ones are ignored.
            sInstance = new ConfigStore(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
