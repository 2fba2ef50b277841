package com.ss.android.common.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Verbose and debug output is on when the "ss_debug" tag is
 * loggable at DEBUG level (adb shell setprop log.tag.ss_debug DEBUG).
 */
public final class Logger {

    private static final String DEBUG_TAG = "ss_debug";

    private Logger() {
    }

    public static boolean debug() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        if (debug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Reports an unexpected exception that the caller recovered from, with its stack trace. */
    public static void throwException(Throwable t) {
        Log.w("Logger", "unexpected exception", t);
    }

    /** Reports a state that should never occur, with the stack trace of where it was seen. */
    public static void alertErrorInfo(String msg) {
        Log.e("Logger", String.valueOf(msg), new IllegalStateException(msg));
    }
}
