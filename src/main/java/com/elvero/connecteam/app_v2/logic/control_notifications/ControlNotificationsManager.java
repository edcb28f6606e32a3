package com.elvero.connecteam.app_v2.logic.control_notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvero.connecteam.app_v2.info.common.services.AppIntentService;

import java.util.Map;

/**
 * Singleton. Control pushes (data "type" "controlPushNotification") show nothing; they ask for a
 * live refresh, which AppIntentService runs in the background.
 */
public class ControlNotificationsManager {
    private static volatile ControlNotificationsManager instance;

    private ControlNotificationsManager() {
    }

    /**
     * getInstance returns null until this has run.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (ControlNotificationsManager.class) {
                if (instance == null) {
                    instance = new ControlNotificationsManager();
                }
            }
        }
    }

    public static ControlNotificationsManager getInstance() {
        return instance;
    }

    public void onMessageDataReceived(Context context, Map<String, String> data) {
        Log.d("ControlNotificationsMgr", "onMessageDataReceived: " + data);
        Intent intent = new Intent(context, AppIntentService.class);
        intent.setAction(AppIntentService.ACTION_DO_LIVE_REFRESH);
        AppIntentService.enqueueWork(context, intent);
    }
}
