/*
 * Maps an ErrorHelper error code to a string resource for the user: timeouts and connect failures
 * share one message, and any other code gets a generic one.
 */
package com.ss.android.newmedia;

/**
 * The message shown for an error code of ErrorHelper.
 */
public final class NetworkErrors {
    private NetworkErrors() {
    }

    public static int getMessageRes(int errorCode) {
        switch (errorCode) {
            case ErrorHelper.ERROR_NO_NETWORK:
                return R.string.network_unavailable;
            case ErrorHelper.ERROR_TIMEOUT:
            case ErrorHelper.ERROR_CONNECT:
                return R.string.ss_error_no_connections;
            default:
                return R.string.ss_error_unknown;
        }
    }
}
