package com.elvero.connecteam.app_v2.modules;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Profile navigation: JS opens a page by its page ID from the profile screens.
 * The broadcast reaches whichever screen in front listens for that page ID.
 */
public class ProfileTransitionModule extends BaseModule {

    public ProfileTransitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ProfileTransitionModule";
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
