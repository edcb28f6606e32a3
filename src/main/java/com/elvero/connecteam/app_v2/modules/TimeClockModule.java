/*
 * JS reads the two page IDs from getConstants and calls transitTo, which sends getIntent's result
 * for that page ID and data as an in-process LocalBroadcastManager broadcast. Receivers register
 * with getBroadcastIntentFilter, built from the same PAGES array.
 */
package com.elvero.connecteam.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

/**
 * Time clock navigation: AdminTimeclockActivity opens these pages in place.
 */
public class TimeClockModule extends BaseModule {
    public static final String ADMIN_SINGLE_TIME_CLOCK = "ADMIN_SINGLE_TIME_CLOCK";
    /**
     * This holds the same string as ShiftScheduleModule.CHAT_NAVIGATION_PAGE and the entry in
     * TransitionModule's list, so each of these modules hands the same page ID to getIntent.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    private static final String[] PAGES = {ADMIN_SINGLE_TIME_CLOCK, CHAT_NAVIGATION_PAGE};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public TimeClockModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TimeClockModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
