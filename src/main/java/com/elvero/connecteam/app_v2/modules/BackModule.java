package com.elvero.connecteam.app_v2.modules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS close the current screen when its own navigation has nothing left to go back to.
 */
public class BackModule extends BaseModule {

    public BackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BackModule";
    }

    @ReactMethod
    public void back() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(activity::finish);
        }
    }
}
