/*
 * Keeps the app's list of geofences and hands it to the native tracker. Lists arrive as loose
 * objects from React Native, are converted to GeoFenceEntry values, persisted through
 * FencesDataManager, cached in memory and passed to FencesNativeManager for registration.
 * Initialize must run first: it creates the instance and both helper managers, and until then
 * getInstance returns null. The tracking, refreshing, checking and reset methods are synchronized
 * on the instance, so they do not interleave.
 */
package com.elvero.connecteam.app_v2.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elvero.connecteam.app_v2.logic.fences.FencesNativeManager;
import com.elvero.connecteam.app_v2.logic.fences.GeoFenceEntry;
import com.elvero.connecteam.app_v2.managers.FencesDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FencesManager
{
    private volatile static FencesManager instance;

    //region data fields

    private ArrayList<GeoFenceEntry> geoFenceEntryArrayList;
    //endregion data fields


    //region Initialization
    private FencesManager()
    {

    }


    /**
     * Only the first call does any work; later calls, even with another context, are ignored.
     */
    public static void Initialize(Context context)
    {
        if (instance == null) {
            synchronized (FencesManager.class) {
                if (instance == null) {
                    instance = new FencesManager();
                    instance.init(context);
                }
            }
        }
    }

    public static FencesManager getInstance()
    {
        return instance;
    }

    private void init(Context context)
    {
        FencesDataManager.Initialize(context);
        FencesNativeManager.Initialize(context);
    }
    //endregion Initialization


    private boolean checkPermissions(Context context)
    {
        // Only fine location is checked; without it updateTrackedFences stores fences but does not
        // register them.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //region methods
    public ArrayList<GeoFenceEntry> getGeoFenceEntryArrayList()
    {
        // Returns the cached list itself, not a copy. It is null until fences are tracked or
        // restored from storage.
        return geoFenceEntryArrayList;
    }

    /**
     * Registers the stored fences with the system, nearest to the location first (the system keeps
     * 100). Unforced, fences already registered are left as they are.
     */
    public synchronized void refreshFences(Context context, Map<String, Object> location, boolean forceProcess)
    {
        // Sorting a copy keeps the cached list in its stored order, which checkFences and
        // getGeoFenceEntryArrayList still see.
        ArrayList<GeoFenceEntry> entries = new ArrayList<>(getEntries(context));
        final Double lat = location == null ? null : GeoFenceEntry.toDouble(location.get("latitude"));
        final Double lng = location == null ? null : GeoFenceEntry.toDouble(location.get("longitude"));
        // Without both coordinates the fences are registered in stored order, so which ones fit
        // within the system's limit is not chosen by distance.
        if (lat != null && lng != null)
        {
            // Ascending distance: a fence at distance 5 is placed before one at distance 20, so
            // the nearest come first.
            Collections.sort(entries, (a, b) -> Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng)));
        }
        FencesNativeManager.getInstance().trackFences(context, entries, forceProcess);
    }

    /**
     * Refreshes the fences, then calls back with the ids of the fences that hold the location.
     */
    public synchronized void checkFences(Context context, Map<String, Object> location, boolean forceProcess, Callback callback)
    {
        // Refresh runs first so the fences checked here are the ones just registered; the nested
        // call re-enters this instance's lock.
        refreshFences(context, location, forceProcess);
        WritableArray insideIds = Arguments.createArray();
        Double lat = location == null ? null : GeoFenceEntry.toDouble(location.get("latitude"));
        Double lng = location == null ? null : GeoFenceEntry.toDouble(location.get("longitude"));
        if (lat != null && lng != null)
        {
            // Reads the cached list, not the sorted copy, so ids come out in stored order.
            for (GeoFenceEntry entry : getEntries(context))
            {
                if (entry.contains(lat, lng))
                {
                    insideIds.pushString(entry.getId());
                }
            }
        }
        // The callback is always invoked, with an empty array when the location or either
        // coordinate is missing.
        callback.invoke(insideIds);
    }

    public synchronized void trackFences(Context context, List<Object> fences, boolean forecTracking)
    {
        // A null or empty list is ignored, leaving cache, storage and registrations as they were.
        if (fences != null && !fences.isEmpty())
        {
            ArrayList<GeoFenceEntry> fenceEntries = fromObjectList(fences);
            // If GeoFenceEntry.fromObject rejects every item, nothing changes either.
            if (!fenceEntries.isEmpty())
            {
                // Storage is written before the cache and registration, so a later process that
                // starts with an empty cache reloads this same list through getEntries.
                FencesDataManager.getInstance().updateEntries(context, fenceEntries);
                this.geoFenceEntryArrayList = fenceEntries;
                FencesNativeManager.getInstance().trackFences(context, fenceEntries, forecTracking);
            }
        }
    }

    /**
     * The cached fences, else those stored by an earlier process.
     */
    private ArrayList<GeoFenceEntry> getEntries(Context context)
    {
        if (geoFenceEntryArrayList == null)
        {
            // Lazy load: the stored list becomes the cache, so later calls skip storage until
            // trackFences or updateTrackedFences replace it.
            geoFenceEntryArrayList = FencesDataManager.getInstance().getEntries(context);
        }
        return geoFenceEntryArrayList;
    }

    public synchronized void updateTrackedFences(Context context, List<Object> fences)
    {
        // With permission the new list is also registered, unforced. Without it the list is only
        // stored and cached until a later refreshFences or trackFences call registers it.
        if (checkPermissions(context))
        {
            trackFences(context, fences, false);
        }
        else
        {
            if (fences != null && !fences.isEmpty())
            {
                ArrayList<GeoFenceEntry> fenceEntries = fromObjectList(fences);

                if (!fenceEntries.isEmpty())
                {
                    FencesDataManager.getInstance().updateEntries(context, fenceEntries);

                    this.geoFenceEntryArrayList = fenceEntries;
                }
            }
        }
    }

    public synchronized void resetFences(Context context)
    {
        // Only the native registrations are cleared; the cached and stored lists remain, so the
        // next refresh registers them again.
        FencesNativeManager.getInstance().resetFences(context);

    }

    private ArrayList<GeoFenceEntry> fromObjectList(List<Object> list)
    {
        // Items GeoFenceEntry.fromObject cannot convert are skipped, so the result may be shorter
        // than the input or empty.
        ArrayList<GeoFenceEntry> res = new ArrayList<GeoFenceEntry>();
        for (Object o : list)
        {
            GeoFenceEntry fenceEntry = GeoFenceEntry.fromObject(o);
            if (fenceEntry != null)
            {
                res.add(fenceEntry);
            }
        }

        return res;
    }
    //endregion methods
}
