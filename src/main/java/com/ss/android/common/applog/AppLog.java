package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The app's event log. Events are kept in memory, in the order they were logged, and can be read
 * back with {@link #getEvents()}. The ids of this install are made once and kept in the
 * "app_log" preferences.
 */
public final class AppLog {

    /** Told when the log configuration or the device registration changes. */
    public interface ConfigUpdateListener {
        void onLogConfigUpdated(boolean success);

        void onDeviceRegistered();
    }

    /** Told about sessions of the log. */
    public interface SessionEventListener {
        void onSessionStarted(long sessionId);

        void onSessionBatchEvent(long sessionId, String session, JSONObject data);

        void onSessionTerminate(long sessionId, String session, JSONObject data);
    }

    /** One logged event. */
    public static final class Event {
        public final String category;
        public final String tag;
        public final String label;
        public final long value;
        public final long extValue;
        public final JSONObject extJson;
        public final long time;

        Event(String category, String tag, String label, long value, long extValue, JSONObject extJson) {
            this.category = category;
            this.tag = tag;
            this.label = label;
            this.value = value;
            this.extValue = extValue;
            this.extJson = extJson;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return category + "/" + tag + "/" + label + " " + value + " " + extValue
                    + (extJson != null ? " " + extJson : "");
        }
    }

    private static final String PREFS = "app_log";
    private static final int MAX_EVENTS = 2000;

    private static final List<Event> sEvents = new ArrayList<Event>();
    private static Context sContext;
    private static String sDeviceId;
    private static String sInstallId;
    private static String sClientId;
    private static String sUserAgent;

    private AppLog() {
    }

    /** Reads (or makes, on first run) the ids of this install. */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        sDeviceId = readOrCreate(prefs, editor, "device_id");
        sInstallId = readOrCreate(prefs, editor, "install_id");
        sClientId = readOrCreate(prefs, editor, "clientudid");
        editor.apply();
    }

    private static String readOrCreate(SharedPreferences prefs, SharedPreferences.Editor editor, String key) {
        String value = prefs.getString(key, null);
        if (value == null || value.length() == 0) {
            value = UUID.randomUUID().toString().replace("-", "");
            editor.putString(key, value);
        }
        return value;
    }

    private static void add(Event event) {
        synchronized (sEvents) {
            if (sEvents.size() >= MAX_EVENTS) {
                sEvents.remove(0);
            }
            sEvents.add(event);
        }
    }

    /** Logs an event: its category, tag and label, two values and extra data. */
    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson) {
        add(new Event(category, tag, label, value, extValue, extJson));
    }

    /** Logs an event of its own category with the given data. */
    public static void logEvent(Context context, String category, JSONObject json) {
        add(new Event(category, null, null, 0L, 0L, json));
    }

    /** Logs that an activity of the app was created. */
    public static void onActivityCreate(Context context) {
        if (sContext == null) {
            init(context);
        }
        add(new Event("activity", "create", context == null ? null : context.getClass().getName(), 0L, 0L, null));
    }

    /** A copy of the events logged so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return Collections.unmodifiableList(new ArrayList<Event>(sEvents));
        }
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }


    public static String getDeviceId() {
        return sDeviceId;
    }

    /** The device id as registered; this log registers locally, so it is the device id. */
    public static String getServerDeviceId() {
        return sDeviceId;
    }

    public static String getInstallId() {
        return sInstallId;
    }

    public static String getClientId() {
        return sClientId;
    }

    /** The port of the local http monitor, 0 when none is set. */
    public static int getHttpMonitorPort() {
        Context c = sContext;
        return c == null ? 0 : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("http_monitor_port", 0);
    }

    /** 1 when the push channel of the given type is allowed, else 0. Channels are allowed unless switched off. */
    public static int getPushSwitchState(int type) {
        Context c = sContext;
        if (c == null) {
            return 1;
        }
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("push_switch_" + type, 1);
    }

    /** MD5 (hex) of the app's first signing certificate, null when it cannot be read. */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a failure to the app's error code: 14 connection failed, 15 timeout, 16 other I/O
     * error, 18 anything else. The message goes into out[0] when out is given.
     */
    public static int getErrorCode(Throwable t, String[] out) {
        if (out != null && out.length > 0 && t != null) {
            out[0] = t.getMessage();
        }
        if (t instanceof SocketTimeoutException) {
            return 15;
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            return 14;
        }
        if (t instanceof IOException) {
            return 16;
        }
        return 18;
    }

    /** As {@link #getErrorCode}, but an HTTP status failure gives its status code. */
    public static int getHttpErrorCode(Throwable t, String[] out) {
        if (t instanceof NetworkUtils.HttpStatusException) {
            if (out != null && out.length > 0) {
                out[0] = t.getMessage();
            }
            return ((NetworkUtils.HttpStatusException) t).statusCode;
        }
        return getErrorCode(t, out);
    }
}
