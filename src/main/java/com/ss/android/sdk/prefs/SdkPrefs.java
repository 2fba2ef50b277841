package com.ss.android.sdk.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.sdk.ActivityResultHelper;
import com.ss.android.sdk.account.AccountHelper;

/**
 * Settings of the share and sign-in platforms, in the shared preferences "sdk_prefs", and the
 * results of their sign-in screens. QQ and Qzone sharing are offered only when turned on
 * ("qq_enabled", "qzone_enabled"), since the app carries no QQ client.
 */
public final class SdkPrefs {
    static final String PREFS_NAME = "sdk_prefs";
    /** The request code of the QQ single sign-on screen. */
    public static final int REQUEST_QQ_SSO = 11101;

    private SdkPrefs() {
    }

    public static boolean isQqEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("qq_enabled", false);
    }

    public static boolean isQzoneEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("qzone_enabled", false);
    }

    /** Takes the result of the platform sign-in screen; true when the request was its. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, AccountHelper.Listener listener) {
        if (requestCode != ActivityResultHelper.REQUEST_AUTHORIZE) {
            return false;
        }
        if (listener != null) {
            listener.onAuthResult(resultCode == Activity.RESULT_OK);
        }
        return true;
    }

    /** Takes the result of the QQ single sign-on screen; the listener is told when notify is set. */
    public static boolean handleSsoActivityResult(int requestCode, int resultCode, Intent data,
                                                  AccountHelper.Listener listener, boolean notify) {
        if (requestCode != REQUEST_QQ_SSO) {
            return false;
        }
        if (notify && listener != null) {
            listener.onAuthResult(resultCode == Activity.RESULT_OK);
        }
        return true;
    }
}
