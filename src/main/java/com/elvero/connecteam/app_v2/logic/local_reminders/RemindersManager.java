package com.elvero.connecteam.app_v2.logic.local_reminders;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local reminders: each is kept in the "local_reminders" preferences under "type:id", scheduled
 * with the alarm service, and shown as a notification by RemindersReceiver when its time comes.
 * A reminder is a JSON object with id, type (default 0), title, body, date (milliseconds since
 * the epoch) and data, the payload that JS receives when the notification is tapped.
 */
public class RemindersManager extends BaseNotificationsManager {
    static final String REMINDER_KEY = "reminderKey";
    private static final String DEEP_LINK_DATA_KEY = "PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA";
    private static final String CHANNEL = "reminders";

    private static volatile RemindersManager instance;

    private RemindersManager() {
    }

    public static RemindersManager getInstance() {
        if (instance == null) {
            synchronized (RemindersManager.class) {
                if (instance == null) {
                    instance = new RemindersManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("local_reminders", Context.MODE_PRIVATE);
    }

    /**
     * A numeric id from JS arrives as a double: 7 reads "7", as the remove call passes it.
     */
    private static String getId(JSONObject reminder) {
        Object id = reminder.opt("id");
        return id instanceof Number ? String.valueOf(((Number) id).longValue()) : String.valueOf(id);
    }

    private static String getKey(int reminderType, String reminderId) {
        return reminderType + ":" + reminderId;
    }

    /**
     * A reminder with the same type and id is replaced. One without id or date is ignored.
     */
    public void createSingleReminder(Context context, JSONObject reminder) {
        if (reminder == null || !reminder.has("id") || !reminder.has("date")) {
            Log.d("RemindersManager", "createSingleReminder: no id or date");
            return;
        }
        String key = getKey(reminder.optInt("type"), getId(reminder));
        getPreferences(context).edit().putString(key, reminder.toString()).apply();
        schedule(context, key, reminder.optLong("date"));
    }

    public void removeSingleReminder(Context context, int reminderType, String reminderId) {
        String key = getKey(reminderType, reminderId);
        getAlarmManager(context).cancel(getAlarmIntent(context, key));
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Moves the reminders with this id that are due today by the given number of days.
     */
    public void delayTodayReminderByDay(Context context, int delayDay, String reminderId) {
        for (String key : getPreferences(context).getAll().keySet()) {
            JSONObject reminder = getReminder(context, key);
            if (reminder == null || !reminderId.equals(getId(reminder))
                    || !DateUtils.isToday(reminder.optLong("date"))) {
                continue;
            }
            try {
                reminder.put("date", reminder.optLong("date") + delayDay * DateUtils.DAY_IN_MILLIS);
            } catch (JSONException e) {
                continue;
            }
            createSingleReminder(context, reminder);
        }
    }

    public void clearAllReminders(Context context) {
        for (String key : getPreferences(context).getAll().keySet()) {
            getAlarmManager(context).cancel(getAlarmIntent(context, key));
        }
        getPreferences(context).edit().clear().apply();
    }

    /**
     * Keeps the data of a tapped reminder for JS, which gets it as the push content.
     */
    public void handleReminderDeepLinkData(String reminderData) {
        PreferencesDataManager.getInstance().setCommonPrefString(DEEP_LINK_DATA_KEY, reminderData);
    }

    public String getReminderContent() {
        return PreferencesDataManager.getInstance().getCommonPrefString(DEEP_LINK_DATA_KEY);
    }

    /**
     * Shows the reminder stored under the key and forgets it; a reminder removed since is not
     * shown.
     */
    void showReminder(Context context, String key) {
        JSONObject reminder = getReminder(context, key);
        if (reminder == null) {
            return;
        }
        getPreferences(context).edit().remove(key).apply();

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.putExtra("notification", 1);
        launchIntent.putExtra("notification-open-dataReminderNotificationId", key);
        if (reminder.has("data")) {
            launchIntent.putExtra("reminderData", String.valueOf(reminder.opt("data")));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, key.hashCode(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        createChannel(context, context.getString(R.string.reminders_channel_name), CHANNEL, true, false);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(CHANNEL))
                .setSmallIcon(getNotificationIcon(context))
                .setContentTitle(reminder.optString("title"))
                .setContentText(reminder.optString("body"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        try {
            NotificationManagerCompat.from(context).notify(key.hashCode(), builder.build());
        } catch (SecurityException e) {
            Log.e("RemindersManager", "No notification permission", e);
        }
    }

    private JSONObject getReminder(Context context, String key) {
        String json = getPreferences(context).getString(key, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private void schedule(Context context, String key, long date) {
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, date, getAlarmIntent(context, key));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getAlarmIntent(Context context, String key) {
        Intent intent = new Intent(context, RemindersReceiver.class).putExtra(REMINDER_KEY, key);
        return PendingIntent.getBroadcast(context, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
