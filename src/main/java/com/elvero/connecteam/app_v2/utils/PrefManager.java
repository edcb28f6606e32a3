package com.elvero.connecteam.app_v2.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to one SharedPreferences file. Writes are applied asynchronously; reads see them at
 * once.
 */
public class PrefManager {
    private final SharedPreferences mPrefs;

    private PrefManager(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static PrefManager Initiate(SharedPreferences prefs) {
        return new PrefManager(prefs);
    }

    public void setCommonPrefBool(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getCommonPrefBool(String key) {
        return getCommonPrefBool(key, false);
    }

    public boolean getCommonPrefBool(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void setCommonPrefInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getCommonPrefInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public void setCommonPrefHashSet(String key, HashSet value) {
        mPrefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Returns a copy (never the stored set itself), or null when the key is missing.
     */
    public HashSet getCommonPrefHashSet(String key) {
        Set<String> value = mPrefs.getStringSet(key, null);
        return value == null ? null : new HashSet<>(value);
    }

    public void setCommonPrefString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is missing: callers such as LoginManager.isUserLoggedin call
     * isEmpty() on the result.
     */
    public String getCommonPrefString(String key) {
        return mPrefs.getString(key, "");
    }

    public void deleteSharedPref(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public boolean isPrefExists(String key) {
        return mPrefs.contains(key);
    }

    public void ClearSharedPref() {
        mPrefs.edit().clear().apply();
    }
}
