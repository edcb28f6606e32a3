/*
 * Each of the four bridge methods forwards to the RemindersManager singleton with the React
 * application context. None of them returns anything to JS, so JS cannot tell whether a call
 * succeeded.
 */
package com.elvero.connecteam.app_v2.modules;

import android.util.Log;

import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;

/**
 * Lets JS create, remove and delay local reminders, which fire as notifications.
 */
public class RemindersModule extends BaseModule {

    public RemindersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RemindersModule";
    }

    /**
     * The reminder has id, type, title, body, date (milliseconds since the epoch) and data.
     */
    @ReactMethod
    public void createSingleReminder(ReadableMap reminder) {
        try {
            // The ReadableMap is converted to a JSONObject before the manager is called. If that
            // conversion throws JSONException, the error is only logged and the manager is never
            // reached, so no reminder is created and JS is not told.
            RemindersManager.getInstance().createSingleReminder(getReactApplicationContext(), Utils.convertMapToJson(reminder));
        } catch (JSONException e) {
            Log.e("RemindersModule", "createSingleReminder", e);
        }
    }

    @ReactMethod
    public void removeSingleReminder(int reminderType, String reminderId) {
        // The type and the id together pick the reminder; both are passed on unchecked.
        RemindersManager.getInstance().removeSingleReminder(getReactApplicationContext(), reminderType, reminderId);
    }

    @ReactMethod
    public void delayTodayReminderByDay(int delayDay, String reminderId) {
        // delayDay and reminderId are handed on as received; any range checks belong to
        // RemindersManager.
        RemindersManager.getInstance().delayTodayReminderByDay(getReactApplicationContext(), delayDay, reminderId);
    }

    @ReactMethod
    public void clearAllReminders() {
        RemindersManager.getInstance().clearAllReminders(getReactApplicationContext());
    }
}
