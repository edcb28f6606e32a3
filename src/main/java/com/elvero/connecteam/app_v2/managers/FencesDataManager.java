/*
 * Stores the tracked fences as one Gson JSON string under the "entries" key of the private
 * "fences" preferences, so they outlive the process. Initialize must run before getInstance
 * returns a manager. updateEntries overwrites the whole list, and getEntries parses it back.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvero.connecteam.app_v2.logic.fences.GeoFenceEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the tracked fences in the "fences" preferences, so they outlive the process.
 */
public class FencesDataManager {
    private static volatile FencesDataManager instance;

    private FencesDataManager() {
    }

    /**
     * The context is not used here. The double check under the class lock creates at most one
     * instance, even when threads race.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (FencesDataManager.class) {
                if (instance == null) {
                    instance = new FencesDataManager();
                }
            }
        }
    }

    public static FencesDataManager getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("fences", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored fences.
     */
    public void updateEntries(Context context, ArrayList<GeoFenceEntry> entries) {
        // apply writes to disk in the background, but a getEntries call right after already sees
        // the new string.
        getPreferences(context).edit().putString("entries", new Gson().toJson(entries)).apply();
    }

    /**
     * Empty when none were stored.
     */
    public ArrayList<GeoFenceEntry> getEntries(Context context) {
        String json = getPreferences(context).getString("entries", null);
        // The anonymous TypeToken keeps the element type that erasure would drop, so Gson builds
        // GeoFenceEntry objects rather than generic maps.
        ArrayList<GeoFenceEntry> entries = json == null ? null
                : new Gson().<ArrayList<GeoFenceEntry>>fromJson(json, new TypeToken<ArrayList<GeoFenceEntry>>() {}.getType());
        return entries == null ? new ArrayList<>() : entries;
    }
}
