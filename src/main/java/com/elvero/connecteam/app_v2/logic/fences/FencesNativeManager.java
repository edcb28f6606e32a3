/*
 * Keeps one GeofencingClient, made by the first Initialize call, and the list of fences last sent
 * to it; getInstance returns null until Initialize has run. trackFences cuts the entries down to
 * the system limit. It skips the work when that list equals the last registered one, unless
 * forced, and otherwise sends all of them in one request whose transitions go to a single
 * broadcast PendingIntent. resetFences removes everything registered through that PendingIntent
 * and forgets the list. Both are synchronized on the instance, so the tracked list and the client
 * calls do not interleave.
 */
package com.elvero.connecteam.app_v2.logic.fences;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elvero.connecteam.app_v2.utils.Utils;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the fences with the system's geofencing; its transitions reach
 * GeoFenceTransitionReceiver.
 */
public class FencesNativeManager {
    /**
     * The system keeps at most 100 geofences for an app.
     */
    static final int MAX_FENCES = 100;

    /**
     * Volatile, so the double-checked locking in Initialize publishes a fully built instance.
     */
    private static volatile FencesNativeManager instance;

    private GeofencingClient geofencingClient;
    /**
     * Null before any registration and after a reset. GeoFenceEntry.equals compares id, centre and
     * radius.
     */
    private List<GeoFenceEntry> trackedEntries;

    private FencesNativeManager() {
    }

    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (FencesNativeManager.class) {
                if (instance == null) {
                    instance = new FencesNativeManager();
                    // The application context keeps the client from holding on to an activity.
                    instance.geofencingClient = LocationServices.getGeofencingClient(context.getApplicationContext());
                }
            }
        }
    }

    public static FencesNativeManager getInstance() {
        return instance;
    }

    /**
     * Registers the first 100 entries. Without fine location, or when these fences are already
     * registered and the call is not forced, nothing is done.
     */
    @SuppressLint("MissingPermission")
    public synchronized void trackFences(Context context, List<GeoFenceEntry> entries, boolean force) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A copy, so later changes to the caller's list cannot alter trackedEntries. For example,
        // 150 entries keep the first 100.
        List<GeoFenceEntry> toTrack = new ArrayList<>(entries.subList(0, Math.min(MAX_FENCES, entries.size())));
        // An empty list returns without touching earlier fences. List equality depends on order,
        // so the same fences in a new order register again.
        if (toTrack.isEmpty() || (!force && toTrack.equals(trackedEntries))) {
            return;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        for (GeoFenceEntry entry : toTrack) {
            builder.addGeofence(entry.toGeofence());
        }
        // Recorded before the asynchronous request finishes; a failure is only logged.
        trackedEntries = toTrack;
        geofencingClient.addGeofences(builder.build(), getPendingIntent(context))
                .addOnFailureListener(e -> Log.e("FencesNativeManager", "addGeofences", e));
    }

    public synchronized void resetFences(Context context) {
        trackedEntries = null;
        geofencingClient.removeGeofences(getPendingIntent(context));
    }

    public synchronized List<GeoFenceEntry> getTrackedEntries() {
        return trackedEntries;
    }

    /**
     * Request code 0 and the same receiver intent give one shared PendingIntent, which both adding
     * and removing depend on.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, GeoFenceTransitionReceiver.class);
        // Mutable, because the system adds the transition to the intent.
        return PendingIntent.getBroadcast(context, 0, intent,
                Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
