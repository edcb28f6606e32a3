package com.elvero.connecteam.app_v2.views.custom.SmartContentWebView;

import org.json.JSONObject;

/**
 * What a page in SmartContentWebView asks of the content that shows it.
 */
public interface ISmartContentWebViewCallBack {
    void onDone();

    void safeBack();

    void handleBackPressed();

    void getLocation();

    void getCamera();

    void createSingleReminder(JSONObject params);

    void removeSingleReminder(int type, String key);

    void delayTodayReminderByDay(int days, String key);

    boolean isRedirectUrlType();
}
