// Stand-in for the support-chat React Native plug-in's module (not served by a Maven registry):
// only the members the app calls, which recognise the support chat's pushes and show them.
package com.intercom.reactnative;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class IntercomModule {
    private static final String CHANNEL_ID = "support_chat";

    /** A support-chat push names this plug-in as its "receiver" in its data. */
    public static boolean isIntercomPush(RemoteMessage remoteMessage) {
        return "intercom".equals(remoteMessage.getData().get("receiver"));
    }

    /** Shows the push's "title" and "body" on the support chat's channel; a tap opens the app. */
    public static void handleRemotePushMessage(Application application, RemoteMessage remoteMessage) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Support chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Map<String, String> data = remoteMessage.getData();
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application, CHANNEL_ID)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setSmallIcon(application.getApplicationInfo().icon)
                .setAutoCancel(true);
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(application, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(CHANNEL_ID, 0, builder.build());
    }
}
