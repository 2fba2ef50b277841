package com.ss.android.common.settings;

import com.ss.android.common.callback.AppEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The current values of the app's settings, by key. Each key is also the callback type under
 * which a change of the setting is announced: {@link #put} tells the listeners of the key.
 */
public class SettingsCache {

    /** One setting, known by its index. */
    public static class SettingKey extends AppEventLogger.CallbackType {
        public final int index;

        public SettingKey(int index) {
            super("setting_" + index);
            this.index = index;
        }
    }

    private static final Map<SettingKey, Object> sValues = new HashMap<SettingKey, Object>();

    /** Stores the value; when it changed, the key's listeners get (key, value). */
    public static void put(SettingKey key, Object value) {
        Object old;
        synchronized (sValues) {
            old = sValues.put(key, value);
        }
        if (old == null ? value != null : !old.equals(value)) {
            AppEventLogger.notifyCallback(key, key, value);
        }
    }
}
