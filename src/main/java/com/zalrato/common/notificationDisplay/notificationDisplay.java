/*
 * Posts notifications through the system NotificationManager and removes them all at once. On
 * Android O and later every notification goes to one channel, which is created on each call; older
 * versions build without a channel. Each notification shows its full text when expanded, opens
 * contentIntent when tapped, and is removed once tapped.
 */
package com.zalrato.common.notificationDisplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zalrato.common.R;

/**
 * Shows and clears the app's notifications, all in one channel.
 */
public final class notificationDisplay {

    private static final String CHANNEL_ID = "zalrato_notifications";

    /**
     * The same id replaces the notification shown before under it. deleteIntent, when given, runs
     * when the user dismisses the notification.
     */
    public static void showNotification(Context context, String title, String text, int smallIconRes, int largeIconRes, int colorRes, int id, PendingIntent contentIntent, PendingIntent deleteIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel and keeps the
            // user's settings for it, so this can run on every call.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_display_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The large icon resource is decoded again into a bitmap on every call.
        builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setColor(ContextCompat.getColor(context, colorRes))
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }

    public static void cancelNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }
}
