package com.elvero.connecteam.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

/**
 * Lets JS report that its index has loaded; AppLoaderActivity then opens the main screen.
 */
public class IndexLoadModule extends BaseModule {
    public static final String ON_FINISH_INDEX_LOAD = "ON_FINISH_INDEX_LOAD";

    private static final String[] PAGES = {ON_FINISH_INDEX_LOAD};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public IndexLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IndexLoadModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return createConstants(PAGES);
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        // Sent through the application context: the loader may not be the current activity yet.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
