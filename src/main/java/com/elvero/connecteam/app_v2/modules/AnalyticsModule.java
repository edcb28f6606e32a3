package com.elvero.connecteam.app_v2.modules;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Lets JS report page and action hits. Each goes out as an in-process broadcast that
 * AnalyticsManager receives and sends to the analytics server with the current session.
 * data holds string values: page, category, label, value.
 */
public class AnalyticsModule extends BaseModule {
    public static final String BI_REPORT_PAGEHIT = "BI_REPORT_PAGEHIT";
    public static final String BI_REPORT_ACTION = "BI_REPORT_ACTION";

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(BI_REPORT_PAGEHIT, BI_REPORT_ACTION);
    }

    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AnalyticsModule";
    }

    @ReactMethod
    public void reportPageHit(ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(BI_REPORT_PAGEHIT, data));
    }

    @ReactMethod
    public void reportAction(ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(BI_REPORT_ACTION, data));
    }
}
