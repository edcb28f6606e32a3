/*
 * Sends a JS request to open the workflow admin screen as an in-process broadcast. One PAGES array
 * builds both the filter and the constants JS reads.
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
 * Customize navigation: AdminCustomizeActivity opens the workflow admin screen.
 */
public class CustomizeModule extends BaseModule {
    /**
     * This is the same string as AdminTransitionModule.WORKFLOW_ADMIN_MAIN_PAGE, so either
     * module's receivers match a broadcast from the other.
     */
    public static final String WORKFLOW_ADMIN_MAIN_PAGE = "WORKFLOW_ADMIN_MAIN_PAGE";

    private static final String[] PAGES = {WORKFLOW_ADMIN_MAIN_PAGE};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public CustomizeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CustomizeModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        // A pageID other than the one in PAGES is still broadcast, but this module's filter does
        // not match it.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
