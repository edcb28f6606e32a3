/*
 * Calls a content unit makes back to its host: report a result as IData, go back, request location
 * or camera, and create, remove or postpone reminders.
 */
package com.elvero.connecteam.app_v2.info.common;

import org.json.JSONObject;

public interface IContentCallBack {
    void onDone(IData data);

    void onSafeBack();

    void getLocation();

    void getCamera();

    void onHandleBackPressed();

    void createSingleReminder(JSONObject reminder);

    void removeSingleReminder(int reminderId, String stringReminderId);

    void delayTodayReminderByDay(int reminderId, String stringReminderId);
}
