/*
 * Registers the app's notification channel when constructed, then builds notifications that target
 * that channel. A notification built before the channel exists would not show on newer Android
 * versions, so the constructor must run first.
 */
package com.caltefen.www.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builds the notifications of the app's foreground service on the app's own channel.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "alarm";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel again with an existing id leaves its importance unchanged, so each
        // new instance can safely repeat this call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "alarm", NotificationManager.IMPORTANCE_LOW));
    }

    public NotificationCompat.Builder getNotification(String title, String content) {
        // Returns the builder without calling build(), so callers can add options before building.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentText(content);
    }
}
