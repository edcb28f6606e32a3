/*
 * JS reads SIGNUP_CONTINUE from getConstants and passes it to transitTo with the login data.
 * transitTo sends getIntent's result as a LocalBroadcastManager broadcast, which only receivers
 * registered with LocalBroadcastManager in this process can get.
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
 * Lets JS hand the finished signup's login data to SplashActivity, which stores it and launches
 * the app.
 */
public class SignupModule extends BaseModule {
    public static final String SIGNUP_CONTINUE = "SIGNUP_CONTINUE";

    /**
     * PAGES feeds both getConstants and getBroadcastIntentFilter, so JS and the receiver use the
     * same page ID.
     */
    private static final String[] PAGES = {SIGNUP_CONTINUE};

    public static IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter(PAGES);
    }

    public SignupModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SignupModule";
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
