/*
 * Urban Airship hands each push to createNotification. It builds a NotificationCompat with the app
 * name as title and the alert as its text.
 */
package com.velvera.videoapp.util;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.velvera.videoapp.R;

/**
 * Builds the notification shown for a push: the app's name over the alert text. A push without
 * alert text shows nothing.
 */
public class PushNotificationFactory extends NotificationFactory {

    public PushNotificationFactory(android.content.Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        // A null or empty alert returns null.
        if (TextUtils.isEmpty(message.getAlert())) {
            return null;
        }
        // BigTextStyle repeats the alert so the expanded notification shows all of it rather than
        // one line; auto-cancel removes the notification on tap.
        return new NotificationCompat.Builder(getContext())
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(message.getAlert())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getAlert()))
                .setSmallIcon(R.drawable.ic_notifications_active_white_24dp)
                .setAutoCancel(true)
                .build();
    }
}
