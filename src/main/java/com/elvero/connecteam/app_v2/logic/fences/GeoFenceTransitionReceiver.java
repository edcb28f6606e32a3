/*
 * Turns a geofencing broadcast into the ids of the triggering fences and the kind of transition,
 * then emits them to JS through ReactManager.
 */
package com.elvero.connecteam.app_v2.logic.fences;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Tells JS (event "onFenceTransition": transition "enter" or "exit", fenceIds) that the device
 * crossed tracked fences.
 */
public class GeoFenceTransitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Events with an error, or with no triggering fences, send nothing.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        // Request ids are the GeoFenceEntry ids set at registration.
        WritableArray fenceIds = Arguments.createArray();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            fenceIds.pushString(geofence.getRequestId());
        }
        WritableMap map = Arguments.createMap();
        // Any value other than enter is reported as exit; fences are registered only for enter and
        // exit.
        map.putString("transition", event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit");
        map.putArray("fenceIds", fenceIds);
        // sendEvent needs the instance manager; it drops the event while no React context runs.
        ReactManager.getInstance().getReactInstanceManager((Application) context.getApplicationContext());
        ReactManager.getInstance().sendEvent("onFenceTransition", map);
    }
}
