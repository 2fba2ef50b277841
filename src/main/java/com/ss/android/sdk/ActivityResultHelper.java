package com.ss.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.sdk.app.AccountManager;

/**
 * Takes the results of the account screens a screen started (platform sign-in), so that the
 * screen can refresh the account when it resumes.
 */
public final class ActivityResultHelper {
    /** The request code of the platform sign-in screens. */
    public static final int REQUEST_AUTHORIZE = 32973;

    private ActivityResultHelper() {
    }

    /** Whether the result was one of the account screens'; a successful one marks a change. */
    public static boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE) {
            return false;
        }
        return resultCode == Activity.RESULT_OK && AccountManager.getInstance().isLogin();
    }
}
