package com.ss.android.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the settings the server sent, as saved in the app's "app_setting" preferences.
 */
public class SettingsManager {

    private static SettingsManager sInstance;

    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The setting as text, null when it is not set. */
    public String getString(String key) {
        try {
            return prefs.getString(key, null);
        } catch (ClassCastException e) {
            Object value = prefs.getAll().get(key);
            return value == null ? null : String.valueOf(value);
        }
    }
}
