package com.elvero.connecteam.app_v2.logic.local_reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a reminder's alarm and shows the reminder as a notification.
 */
public class RemindersReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RemindersManager.getInstance().showReminder(context, intent.getStringExtra(RemindersManager.REMINDER_KEY));
    }
}
