package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.logic.FencesManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * Lets JS track fences (maps with id, latitude, longitude, radius) and check a location (a map
 * with latitude and longitude) against them.
 */
public class FencesModule extends BaseModule {

    public FencesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        FencesManager.Initialize(reactContext);
    }

    @Override
    public String getName() {
        return "FencesModule";
    }

    @ReactMethod
    public void trackFences(ReadableArray fences, boolean forceTracking) {
        FencesManager.getInstance().trackFences(getReactApplicationContext(), fences.toArrayList(), forceTracking);
    }

    @ReactMethod
    public void updateTrackedFences(ReadableArray fences) {
        FencesManager.getInstance().updateTrackedFences(getReactApplicationContext(), fences.toArrayList());
    }

    /**
     * Calls back with an array of the ids of the fences that hold the location.
     */
    @ReactMethod
    public void checkFences(ReadableMap location, boolean forceProcess, Callback callback) {
        FencesManager.getInstance().checkFences(getReactApplicationContext(), location.toHashMap(), forceProcess, callback);
    }

    @ReactMethod
    public void refreshFences(ReadableMap location, boolean forceProcess) {
        FencesManager.getInstance().refreshFences(getReactApplicationContext(), location.toHashMap(), forceProcess);
    }

    @ReactMethod
    public void resetFences() {
        FencesManager.getInstance().resetFences(getReactApplicationContext());
    }
}
