/*
 * Sends JS requests for admin pages to native screens. transitTo turns a page ID and its data into
 * an in-process broadcast, and a screen registered with getBroadcastIntentFilter receives it. The
 * same PAGES array feeds both the filter and the constants JS reads, so every ID JS is given is
 * one the filter matches.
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
 * Admin navigation: AdminContentStructureSelectionActivity opens these pages.
 */
public class AdminTransitionModule extends BaseModule {
    public static final String ADMIN_SINGLE_TIME_CLOCK = "ADMIN_SINGLE_TIME_CLOCK";
    public static final String ADMIN_SINGLE_SCHEDULER = "ADMIN_SINGLE_SCHEDULER";
    public static final String WORKFLOW_ADMIN_MAIN_PAGE = "WORKFLOW_ADMIN_MAIN_PAGE";
    public static final String CUSTOMIZE_ADMIN_MAIN_PAGE = "CUSTOMIZE_ADMIN_MAIN_PAGE";
    /**
     * This holds the same string as AdminUsersModule.CHAT_NAVIGATION_PAGE, so one broadcast
     * matches the filters of both modules when both are registered.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    /**
     * A page added here is exposed to JS and added to the filter at once.
     */
    private static final String[] PAGES = {
            ADMIN_SINGLE_TIME_CLOCK, ADMIN_SINGLE_SCHEDULER, WORKFLOW_ADMIN_MAIN_PAGE,
            CUSTOMIZE_ADMIN_MAIN_PAGE, CHAT_NAVIGATION_PAGE
    };

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public AdminTransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AdminTransitionModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        // A pageID outside PAGES is still broadcast, but it reaches only receivers whose filters
        // list it.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
