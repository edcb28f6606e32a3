package com.elvero.connecteam.app_v2.modules;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Directory navigation: JS opens a directory page (e.g. DIRECTORY_USER_PAGE) by its page ID.
 * The broadcast reaches whichever screen in front listens for that page ID.
 */
public class DirectoryModule extends BaseModule {

    /**
     * The page DirectoryActivity opens in place (a user's directory page).
     */
    public static android.content.IntentFilter getBroadcastIntentFilter() {
        return createIntentFilter("DIRECTORY_USER_PAGE");
    }

    public DirectoryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DirectoryModule";
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
