package com.elvero.connecteam.app_v2.modules;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Workflow navigation: JS opens a page by its page ID from the workflow screens.
 * The broadcast reaches whichever screen in front listens for that page ID.
 */
public class WorkflowModule extends BaseModule {

    public WorkflowModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WorkflowModule";
    }

    @ReactMethod
    public void transitTo(String pageID, ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(pageID, data));
    }
}
