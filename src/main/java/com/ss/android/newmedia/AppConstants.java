package com.ss.android.newmedia;

import com.ss.android.article.base.feature.app.constant.Constants;

/**
 * Constants of the app data: the default uninstall questionnaire page and the distribution
 * channels that get special treatment (none in this build).
 */
final class AppConstants {
    /** The page shown after the app is uninstalled, unless the settings name another. */
    static final String DEFAULT_UNINSTALL_URL = Constants.url("/uninstall/question/");
    /** Channels whose ROMs the app does not support. */
    static final String[] UNSUPPORTED_ROM_CHANNELS = new String[0];
    /** Channels with restricted features. */
    static final String[] RESTRICTED_CHANNELS = new String[0];
    /** Channels that update through the store, not the update SDK. */
    static final String[] SDK_UPDATE_CHANNELS = new String[0];

    private AppConstants() {
    }
}
