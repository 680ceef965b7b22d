/*
 * Posts, replaces and removes the app's single ongoing notification. Every call uses the same id,
 * so each setNotification updates the one already shown instead of adding another, and
 * CancelNotification removes it. Tapping the notification opens the given activity through an
 * immutable PendingIntent. setOnlyAlertOnce keeps repeated updates from alerting again.
 */
package com.privenia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.beldaTec.MainActivity;

/**
 * Keeps the app's one notification: id 1, the id MyService starts in the foreground with.
 */
public final class NotificationUtil {

    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "my_channel_01";

    public static void setNotification(Context context, String title, String text, int iconId, Class<?> activityClass) {
        PendingIntent openActivity = PendingIntent.getActivity(context, 0,
                new Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification on CHANNEL_ID appears only if that channel already exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconId)
                .setLargeIcon(MainActivity.getDrawableBitmap(context.getResources(), iconId))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openActivity)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void CancelNotification(Context context) {
        notificationManager(context).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
