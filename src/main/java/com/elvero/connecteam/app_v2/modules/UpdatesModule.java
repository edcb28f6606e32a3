/*
 * Exposes a React Native module named UpdatesModule. Its transitTo method, called from JavaScript,
 * sends a local broadcast built by the inherited getIntent from a page ID and a data map. The
 * SINGLE_UPDATE_PAGE action is published to JavaScript as a constant, and getBroadcastIntentFilter
 * gives receivers a filter for that action.
 */
package com.elvero.connecteam.app_v2.modules;

import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class UpdatesModule extends BaseModule {
    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";
    public static final String DATA_KEY = "data";

    /**
     * Static, so a receiver can register without a module instance. It matches only
     * SINGLE_UPDATE_PAGE, so a receiver registered with it gets no broadcast carrying any other
     * action.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SINGLE_UPDATE_PAGE);
        return filter;
    }

    public UpdatesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UpdatesModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The key and the value are the same string, so JavaScript can pass the constant straight
        // back as the pageID.
        constants.put(SINGLE_UPDATE_PAGE, SINGLE_UPDATE_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo (String pageID, ReadableMap data) {
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
