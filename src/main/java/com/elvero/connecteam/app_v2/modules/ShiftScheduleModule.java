/*
 * JS reads the three page IDs through getConstants and calls transitTo with one of them. transitTo
 * sends the intent that getIntent builds from the page ID and data as a LocalBroadcastManager
 * broadcast, which stays inside this process. Screens register for these pages with
 * getBroadcastIntentFilter.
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
 * Shift schedule navigation: the admin scheduler and ShiftScheduleActivity open these pages in
 * place.
 */
public class ShiftScheduleModule extends BaseModule {
    public static final String ADMIN_SINGLE_SCHEDULER = "ADMIN_SINGLE_SCHEDULER";
    public static final String DIRECTORY_USER_PAGE = "DIRECTORY_USER_PAGE";
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    /**
     * PAGES is the one list behind both the exported constants and the broadcast filter, so a page
     * added here reaches JS and the receivers together.
     */
    private static final String[] PAGES = {ADMIN_SINGLE_SCHEDULER, DIRECTORY_USER_PAGE, CHAT_NAVIGATION_PAGE};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public ShiftScheduleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ShiftScheduleModule";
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
