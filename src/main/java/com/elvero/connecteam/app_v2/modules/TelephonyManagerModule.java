package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.managers.PhoneNumberValidationDataManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * Gives JS the network operator name, which phone number validation uses.
 */
public class TelephonyManagerModule extends BaseModule {

    public TelephonyManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TelephonyManagerModule";
    }

    /**
     * Resolves null on a device without telephony.
     */
    @ReactMethod
    public void getNetworkOperatorName(Promise promise) {
        promise.resolve(PhoneNumberValidationDataManager.getInstance().getNetworkOperatorName(getReactApplicationContext()));
    }
}
