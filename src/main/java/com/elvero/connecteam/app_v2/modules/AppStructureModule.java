package com.elvero.connecteam.app_v2.modules;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Registered under its name for JS; the app's code gives it no calls.
 */
public class AppStructureModule extends BaseModule {

    public AppStructureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppStructureModule";
    }
}
