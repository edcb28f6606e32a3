/*
 * Sends JS requests for a user's admin pages, or for chat, as in-process broadcasts. One PAGES
 * array builds both the filter and the constants JS reads. transitTo wraps the page ID and its
 * data with BaseModule.getIntent.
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
 * Admin users navigation: AdminUserActivity opens or updates a user's page, or opens chat.
 */
public class AdminUsersModule extends BaseModule {
    public static final String ADMIN_USERS_INSTANCE_PAGE = "ADMIN_USERS_INSTANCE_PAGE";
    public static final String ADMIN_USERS_INSTANCE_PAGE_UPDATE = "ADMIN_USERS_INSTANCE_PAGE_UPDATE";
    /**
     * This is the same string as AdminTransitionModule.CHAT_NAVIGATION_PAGE, so one chat broadcast
     * reaches every registered receiver of either module.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    private static final String[] PAGES = {ADMIN_USERS_INSTANCE_PAGE, ADMIN_USERS_INSTANCE_PAGE_UPDATE, CHAT_NAVIGATION_PAGE};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public AdminUsersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AdminUsersModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        // The broadcast stays within the app process, and a pageID outside PAGES matches no filter
        // built here.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
