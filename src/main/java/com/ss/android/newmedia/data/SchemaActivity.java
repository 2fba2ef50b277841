package com.ss.android.newmedia.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.sdk.app.AccountManager;

/**
 * An invisible screen that opens an app url (scheme://action/path?params): it reads the url,
 * lets the subclass start the screen for it, and closes. Without a url the fallback screen
 * is started.
 */
public abstract class SchemaActivity extends Activity {
    protected Uri uri;
    /** The url's host: "detail", "home", ... */
    protected String action;
    protected String path;
    protected boolean fromNotification;
    protected String notificationSource;
    protected int notificationType;
    /** The url asked to keep the screen in the app's own task (stay_tt=1). */
    protected boolean stayOnTask;
    protected AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance();
        Intent intent = getIntent();
        uri = intent != null ? intent.getData() : null;
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("from_notification", false);
            notificationSource = intent.getStringExtra("notification_source");
            notificationType = intent.getIntExtra("notification_type", 0);
        }
        if (uri == null || uri.getHost() == null) {
            Intent fallback = getFallbackIntent(null);
            if (fallback != null) {
                startActivity(fallback);
            }
            finish();
            return;
        }
        action = uri.getHost();
        path = uri.getPath();
        stayOnTask = "1".equals(uri.getQueryParameter("stay_tt"));
        startAppActivity();
        finish();
    }

    /** Starts the screen of the url. */
    protected abstract void startAppActivity();

    /** The screen to open when the url names none; null for none. */
    protected Intent getFallbackIntent(Intent appIntent) {
        return null;
    }

    /** Whether the opened screen should stay in the task of the app that opened the url. */
    protected boolean shouldStayOriginTask(Uri uri) {
        return false;
    }

    /** True when this screen runs in the task of another app (it is not its task's root). */
    protected boolean isActivityInThirdAppTask() {
        return !isTaskRoot();
    }

    /** "1" or "true" (any case) is true; anything else, null included, is false. */
    protected static boolean parseBool(String value) {
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    protected String getStringParam(String name) {
        return uri != null ? uri.getQueryParameter(name) : null;
    }

    protected int getIntParam(String name) {
        return getIntParam(name, -1);
    }

    protected int getIntParam(String name, int defaultValue) {
        try {
            String v = getStringParam(name);
            return v != null ? Integer.parseInt(v.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected long getLongParam(String name) {
        return getLongParam(name, -1);
    }

    protected long getLongParam(String name, long defaultValue) {
        try {
            String v = getStringParam(name);
            return v != null ? Long.parseLong(v.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
