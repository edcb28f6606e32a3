package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS keep the token of a device registered as a kiosk; with it, a kiosk app opens on the
 * kiosk login.
 */
public class KioskModule extends BaseModule {

    public KioskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KioskModule";
    }

    @ReactMethod
    public void setKioskDeviceToken(String kioskDeviceToken) {
        UserDataManager.getInstance().setKioskDeviceToken(kioskDeviceToken);
    }
}
