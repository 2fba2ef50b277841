/*
 * Posts and removes an ongoing notification that opens the main activity when tapped. One
 * instance, created on the first getInstance call, serves all callers and holds the application
 * context. enable builds the notification and posts it under NOTIFY_ID, and disable cancels that
 * same id, so both must keep using it. Calling enable again replaces the posted notification
 * instead of adding a second one.
 */
package com.ss.android.article.base.feature.permanent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.main.ArticleMainActivity;

/**
 * The permanent notification of the app (a shortcut to the main screen that stays in the
 * notification bar), shown while the setting is on.
 */
public class PermanentNotifyManager {

    static final int NOTIFY_ID = 0x7e01;
    static final String CHANNEL = "permanent";

    private static PermanentNotifyManager sInstance;

    private final Context context;

    private PermanentNotifyManager(Context context) {
        this.context = context;
    }

    public static synchronized PermanentNotifyManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // keep an activity alive.
            sInstance = new PermanentNotifyManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Shows the notification. */
    public void enable() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        // From API 26 a notification must name a channel, and re-creating a channel with the same
        // id does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, ArticleMainActivity.class);
        // Needed because the main activity is started from a notification, outside any activity's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Ongoing means the user cannot swipe it away, so only disable removes it.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(pi)
                .setOngoing(true);
        nm.notify(NOTIFY_ID, builder.build());
    }

    /** Removes the notification. */
    public void disable() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
    }
}
