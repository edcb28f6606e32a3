/*
 * JS reads every ID in PAGES through getConstants and opens a page by calling transitTo, which
 * sends getIntent's result as an in-process LocalBroadcastManager broadcast. A receiver chooses
 * the pages it handles by registering one of two filters: getBroadcastIntentFilter, built from all
 * of PAGES, or getBroadcastIntentFilterNoSingleUpdatePage, built from every entry except
 * SINGLE_UPDATE_PAGE.
 */
package com.elvero.connecteam.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;
import java.util.Map;

/**
 * Lets JS open a page by page ID. The navigation receivers (TransitionModuleReceiver and
 * ReactNativeNavigationWithDeepLinkActivity) switch over these page IDs.
 */
public class TransitionModule extends BaseModule {
    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";

    /**
     * Seventeen IDs. Only SINGLE_UPDATE_PAGE has a named constant, and it is the one entry the
     * second filter drops.
     */
    private static final String[] PAGES = {
            "SECTIONS_PAGE", "COURSES_PAGE", "SECTION_CONTENTS_PAGE", "CHAT_NAVIGATION_PAGE",
            "CONTENT_PAGE", "FULL_SCREEN_CONTENT_PAGE", "DIRECTORY_PAGE", "SHIFT_SCHEDULE_PAGE",
            "TIME_CLOCK_PAGE", "UPDATE_PAGE", "WORKFLOW_PAGE", SINGLE_UPDATE_PAGE,
            "TASK_MANAGEMENT_PAGE", "EVENTS_PAGE", "QUIZ_PAGE", "VIDEO_PLAYER_PAGE",
            "ROTATABLE_PAGE"
    };

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    /**
     * For screens that open the single update page through UpdatesModule's filter instead.
     */
    public static IntentFilter getBroadcastIntentFilterNoSingleUpdatePage() {
        // The equals filter yields a new array holding the other sixteen IDs in their original
        // order. PAGES itself is left unchanged.
        return createIntentFilter(Arrays.stream(PAGES)
                .filter(page -> !page.equals(SINGLE_UPDATE_PAGE)).toArray(String[]::new));
    }

    public TransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TransitionModule";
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
