/*
 * Sends JS requests for the admin updates screens as in-process broadcasts. One shared PAGES array
 * builds both the receiver's filter and the constants JS reads. transitTo wraps the page ID and
 * its data with BaseModule.getIntent.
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
 * Admin updates navigation: AdminUpdatesActivity opens the composer; the composer closes back to
 * the list.
 */
public class AdminUpdatesModule extends BaseModule {
    public static final String ADMIN_UPDATES_COMPOSER_PAGE = "ADMIN_UPDATES_COMPOSER_PAGE";
    public static final String ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN = "ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN";

    /**
     * The list has one ID for opening the composer and one for closing it back to the updates
     * list.
     */
    private static final String[] PAGES = {ADMIN_UPDATES_COMPOSER_PAGE, ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public AdminUpdatesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AdminUpdatesModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        // A pageID outside PAGES is still broadcast, but no filter built here matches it.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
