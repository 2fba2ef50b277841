package com.ss.android.newmedia;

import com.ss.android.common.settings.SettingsCache;

/**
 * The key of a setting that the app defines beyond the common ones.
 */
class CustomSettingKey extends SettingsCache.SettingKey {
    CustomSettingKey(int index) {
        super(index);
    }
}
