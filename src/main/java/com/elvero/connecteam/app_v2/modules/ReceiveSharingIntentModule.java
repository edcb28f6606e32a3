/*
 * Lets JS, under the name ReceiveSharingIntent, read and clear the files shared into the current
 * activity's intent. Both calls take that intent fresh from the current activity. getFileNames
 * hands it to ReceiveSharingIntentHelper, which settles the promise, and clearFileNames asks the
 * same helper to clear it.
 */
package com.elvero.connecteam.app_v2.modules;

import android.app.Activity;

import com.elvero.connecteam.app_v2.managers.ReceiveSharingIntentHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS read what was shared into the app (the intent of the current screen) and clear it.
 */
public class ReceiveSharingIntentModule extends BaseModule {
    private final ReceiveSharingIntentHelper receiveSharingIntentHelper = new ReceiveSharingIntentHelper();

    public ReceiveSharingIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReceiveSharingIntent";
    }

    @ReactMethod
    public void getFileNames(Promise promise) {
        Activity activity = getCurrentActivity();
        // Without a foreground activity there is no intent to read, so the promise is rejected
        // with code "error" rather than left pending.
        if (activity == null) {
            promise.reject("error", "No current activity.");
            return;
        }
        receiveSharingIntentHelper.sendFileNames(getReactApplicationContext(), activity.getIntent(), promise);
    }

    @ReactMethod
    public void clearFileNames() {
        Activity activity = getCurrentActivity();
        // Unlike getFileNames, this silently does nothing when no activity is current, so JS gets
        // no sign that nothing was cleared.
        if (activity != null) {
            receiveSharingIntentHelper.clearFileNames(activity.getIntent());
        }
    }
}
