package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.managers.LoginDataManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS log the user out: user data, theme, app data, reminders and notifications are cleared.
 */
public class LogoutModule extends ReactContextBaseJavaModule {

    public LogoutModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LogoutModule";
    }

    @ReactMethod
    public void logout() {
        LoginDataManager.getInstance().onLogout(getReactApplicationContext());
    }
}
