/*
 * Exposes a React Native module, reachable from JS as NativeModules.FeatureFlagsModule because of
 * getName, whose update call passes the given map of flags unchanged to the shared
 * FeatureFlagsManager instance.
 */
package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.managers.FeatureFlagsManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class FeatureFlagsModule extends BaseModule {

    public FeatureFlagsModule(ReactApplicationContext context) {
        super(context);
    }


    @Override
    public String getName() {
        return "FeatureFlagsModule";
    }


    @ReactMethod
    public void update(ReadableMap featureFlagsToUpdate) {
        FeatureFlagsManager.getInstance().update(featureFlagsToUpdate);
    }
}
