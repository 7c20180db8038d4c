/*
 * Posts the Notification a broadcast intent carries under "notification", using the int extra
 * "notification-id" as its id.
 */
package com.garrivia.chickenfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the meal planner's alarms: posts the notification the alarm carries.
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an id extra the notification posts as id 0, replacing any earlier one with that
        // id.
        Notification notification = intent.getParcelableExtra("notification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(intent.getIntExtra("notification-id", 0), notification);
    }
}
