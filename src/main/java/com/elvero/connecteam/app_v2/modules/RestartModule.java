/*
 * Its single bridge method, restart, hands off to the ReactManager singleton. The module keeps no
 * state of its own and sends nothing back to JS.
 */
package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS reload itself: the React context is built again.
 */
public class RestartModule extends BaseModule {

    public RestartModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RestartModule";
    }

    @ReactMethod
    public void restart() {
        ReactManager.getInstance().restart();
    }
}
