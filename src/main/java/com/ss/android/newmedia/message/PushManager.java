// Plain stand-in for the push service, which can't be had here: it only keeps the settings.
package com.ss.android.newmedia.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's push settings. No push service is bundled, so this keeps what the app asks for
 * (network allowed, notifications on, registered push types, extra params) in the preferences
 * "push_setting", where a push service would read it.
 */
public class PushManager {
    private static final String PREFS = "push_setting";
    private static final PushManager INSTANCE = new PushManager();

    private final Set<Integer> registered = new HashSet<Integer>();
    private final Set<Integer> pushTypes = new HashSet<Integer>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The push types the app supports (1: the app's own channel, 6: the system channel). */
    public synchronized void initPushTypes() {
        pushTypes.add(1);
        pushTypes.add(6);
    }

    public synchronized void registerPush(Context context, int type) {
        if (context == null || !pushTypes.contains(type)) {
            return;
        }
        registered.add(type);
        prefs(context).edit().putBoolean("registered_" + type, true).apply();
    }

    public synchronized void unregisterPush(Context context, int type) {
        registered.remove(type);
        if (context != null) {
            prefs(context).edit().putBoolean("registered_" + type, false).apply();
        }
    }

    public void setAllowNetwork(Context context, boolean allow) {
        if (context != null) {
            prefs(context).edit().putBoolean("allow_network", allow).apply();
        }
    }

    public void setNotifyEnabled(Context context, String clientId, boolean enabled) {
        if (context != null) {
            prefs(context).edit().putBoolean("notify_enabled", enabled)
                    .putString("client_id", clientId).apply();
        }
    }

    public void setShutPushOnStopService(Context context, int shut) {
        if (context != null) {
            prefs(context).edit().putInt("shut_push_on_stop_service", shut).apply();
        }
    }

    public void setUninstallQuestionUrl(Context context, String url) {
        if (context != null) {
            prefs(context).edit().putString("uninstall_question_url", url).apply();
        }
    }

    public void updateExtraParams(Context context, String clientId, Map<String, ?> params) {
        if (context == null || params == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            editor.putString("extra_" + e.getKey(), String.valueOf(e.getValue()));
        }
        editor.apply();
    }

    /** Notes the app's start (the launch source). */
    public void onAppStart(Context context, int source) {
        if (context != null) {
            prefs(context).edit().putLong("last_app_start", System.currentTimeMillis())
                    .putInt("last_app_start_source", source).apply();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (activity != null) {
            prefs(activity).edit().putLong("last_pause", System.currentTimeMillis()).apply();
        }
    }
}
