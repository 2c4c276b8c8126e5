/*
 * Posts a login-success notification that names the user, using the app accent colour and launcher
 * icon for both the small and the large icon. It builds the notification under channel id
 * "Default", expands the text with BigTextStyle, vibrates and cancels itself when tapped. Every
 * call uses the same notification id. Because of that, each newer login notice replaces the
 * previous one in the shade instead of adding another.
 */
package com.quavirex.payvice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.quavirex.payvice.R;

/**
 * These are functions dealing with  app notifications
 */
public class NotificationsUtil {

    public void showNotification(Context context, String fullName) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "Default")
                        .setColor(ContextCompat.getColor(context, R.color.accent))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle("Payvice")
                        .setContentText(fullName + " logged in successfully")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle("Payvice")
                                .bigText(fullName + " logged in successfully"))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true);

        // Priority is set only on Jelly Bean and later; older builders keep the default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
// notificationID allows you to update the notification later on.
        int notificationID = 300;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Posting again with the fixed id 300 replaces any notification already shown under that
        // id.
        notificationManager.notify(notificationID, notification);
    }
}
