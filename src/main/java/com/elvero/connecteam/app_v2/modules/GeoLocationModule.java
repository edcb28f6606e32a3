/*
 * Connects JS promises to the GeoLocationManager singleton. That singleton is set up when the
 * module is built, reports results through listener callbacks, and returns addresses as JSON
 * objects. resolveJson turns each JSON result into a map JS can read, or rejects the promise when
 * the conversion fails.
 */
package com.elvero.connecteam.app_v2.modules;

import android.app.Activity;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.GeoLocationManager;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONObject;

/**
 * Lets JS ask for the location permission and the current location with its address.
 */
public class GeoLocationModule extends BaseModule {

    public GeoLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The manager is set up in the constructor, so it is ready before any React method can
        // run.
        GeoLocationManager.getInstance().init(reactContext);
    }

    @Override
    public String getName() {
        return "GeoLocationModule";
    }

    @ReactMethod
    public void isGeoLocationPermissionExists(Promise promise) {
        promise.resolve(GeoLocationManager.getInstance().isGeoLocationPermissionExists());
    }

    /**
     * Resolves true once granted; rejects with GPS_DENIED when refused.
     */
    @ReactMethod
    public void requestPermission(final Promise promise) {
        Activity activity = getCurrentActivity();
        // The permission dialog needs an activity. Without one, the promise is rejected at once,
        // with the same code a refusal would give.
        if (activity == null) {
            promise.reject("GPS_DENIED", "No current activity.");
            return;
        }
        GeoLocationManager.getInstance().requestPermission(activity, R.string.location_permission_message,
                new GeoLocationManager.GeoLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        promise.resolve(true);
                    }

                    @Override
                    public void onPermissionDenied(String errorStatus) {
                        // The manager's status string serves as both the rejection code and the
                        // message, so JS can branch on the code.
                        promise.reject(errorStatus, errorStatus);
                    }
                });
    }

    /**
     * Resolves the address, latitude, longitude, accuracy and resultAccuracy (HIGH, MEDUIM, LOW);
     * rejects with GPS_DENIED without the permission.
     */
    @ReactMethod
    public void getCurrentLocation(String requestId, final Promise promise) {
        // The requestId is handed to the manager as it is. The promise settles later, when a
        // listener callback fires.
        GeoLocationManager.getInstance().getCurrentLocation(new GeoLocationManager.GeoLocationListener() {
            @Override
            public void setLocation(JSONObject location) {
                // A conversion failure rejects this promise with GEOCODE_FAILED, even though no
                // reverse geocoding was asked for.
                resolveJson(promise, location);
            }

            @Override
            public void setErrorLocation(String errorStatus) {
                promise.reject(errorStatus, errorStatus);
            }
        }, requestId);
    }

    /**
     * Resolves null when no address is found there.
     */
    @ReactMethod
    public void reverseGeocodeLocation(double latitude, double longitude, Promise promise) {
        try {
            // The outer catch handles exceptions thrown by the lookup itself, because resolveJson
            // already catches failures in conversion.
            resolveJson(promise, GeoLocationManager.getInstance().requestReverseGeocodeLocation(latitude, longitude));
        } catch (Exception e) {
            promise.reject("GEOCODE_FAILED", e);
        }
    }

    /**
     * A null JSON resolves the promise with null rather than rejecting it. Any exception from
     * Utils.convertJsonToMap rejects it with GEOCODE_FAILED.
     */
    private static void resolveJson(Promise promise, JSONObject json) {
        try {
            promise.resolve(json == null ? null : Utils.convertJsonToMap(json));
        } catch (Exception e) {
            promise.reject("GEOCODE_FAILED", e);
        }
    }
}
