package com.ss.android.article.base.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.app.AppHolder;

/**
 * Settings kept by group, one preferences file per group ("settings_" + group). The keys of a
 * group are built by {@link #buildKey(String, String)}.
 */
public class SettingsPrefs {

    private static SettingsPrefs sInstance;

    private final Context context;

    private SettingsPrefs(Context context) {
        this.context = context;
    }

    public static synchronized SettingsPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsPrefs(AppHolder.getInstance());
        }
        return sInstance;
    }

    /** The key of a setting of a group, for example ("category", "version") gives "category_version". */
    public static String buildKey(String group, String key) {
        return group + "_" + key;
    }

    private SharedPreferences prefs(String group) {
        return context.getSharedPreferences("settings_" + group, Context.MODE_PRIVATE);
    }

    public String getString(String group, String key, String defValue) {
        return prefs(group).getString(buildKey(group, key), defValue);
    }

    /** An editor of the group's file; keys are to be built with buildKey. */
    public SharedPreferences.Editor edit(String group) {
        return prefs(group).edit();
    }
}
