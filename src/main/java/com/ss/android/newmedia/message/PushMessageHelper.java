/*
 * Creates the push channel once, on Android 8.0 (API 26) and later, before messages are posted to
 * it.
 */
package com.ss.android.newmedia.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Prepares the showing of push messages: the notification channel they are posted in.
 */
public final class PushMessageHelper {
    public static final String CHANNEL_ID = "push";

    private PushMessageHelper() {
    }

    public static void init(Context context) {
        // Notification channels exist only from API 26, so older systems need no setup.
        if (context == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checking first makes repeated calls harmless and keeps a channel that already exists as
        // it is.
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
