package com.ss.android.common;

/**
 * How push is shut off when the user turns notifications off.
 */
public enum ShutPushType {
    /** The push service keeps running; the server is told not to send. */
    BACK_CONTROL,
    /** The push service is stopped. */
    CLOSE_SERVICE
}
