/*
 * Keeps two preference wrappers for the current theme: one over a "_SharedPref_Common" file and
 * one over a "_SharedPref_Dev" file, both named after the theme type name. Initialize must run
 * once before getInstance returns anything but null. After that, every accessor without "Dev" in
 * its name forwards to the common wrapper, and every "Dev" accessor forwards to the development
 * wrapper. A few of the boolean accessors also log the key and value they handle.
 */
package com.elvero.connecteam.app_v2.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.utils.PrefManager;

import java.util.HashSet;

/**
 * Gives access to the common shared preferences of the current theme.
 */
public class PreferencesDataManager {//static singleton pattern
    //region Singleton Pattern
    private static volatile PreferencesDataManager instance = null;
    /**
     * Wraps the common preferences file; every method below without "Dev" in its name reads or
     * writes through it.
     */
    private PrefManager mPrefManager;
    /**
     * Wraps the development preferences file; only the setDev/getDev methods use it.
     */
    private PrefManager mPrefManagerDevelopment;

    private PreferencesDataManager() {

    }

    /**
     * Only the first call builds and initialises the instance. Later calls ignore their context,
     * so both files stay bound to the theme type name seen on that first call.
     */
    public static void Initialize(Context context) {
        //double checked locking - First check (without locking)
        if (instance == null) {
            synchronized (PreferencesDataManager.class) {
                //Check again (with locking) = only one thread can access it first
                if (instance == null) {
                    instance = new PreferencesDataManager();
                    instance.init(context);
                }
            }
        }
    }

    /**
     * Returns null until Initialize has run, and callers such as UserDataManager dereference the
     * result directly, so Initialize must come first.
     */
    public static PreferencesDataManager getInstance() {

        return instance;
    }

    //endregion

    public void init(Context context) {
        // The theme type name prefixes both file names, so each theme gets its own pair of files;
        // a name "X" gives "X_SharedPref_Common" and "X_SharedPref_Dev".
        String tenantName = ThemeDataSourceManager.getInstance(context).themeTypeName(context);
        // The null checks make a repeated init call keep the existing wrappers instead of
        // replacing them.
        if (mPrefManager == null) {
            SharedPreferences prefsCommon = context.getSharedPreferences(tenantName + "_SharedPref_Common", Activity.MODE_PRIVATE);
            mPrefManager = PrefManager.Initiate(prefsCommon);
        }
        if (mPrefManagerDevelopment == null) {
            SharedPreferences prefsDev = context.getSharedPreferences(tenantName + "_SharedPref_Dev", Activity.MODE_PRIVATE);
            mPrefManagerDevelopment = PrefManager.Initiate(prefsDev);
        }
    }

    public boolean isSoundEnabled() {
        // Sound counts as enabled while the "SOUND_ENABLED" key has never been written.
        return mPrefManager.getCommonPrefBool("SOUND_ENABLED", true);
    }

//region Overriding SharedPreferences methods - prefs manager:
    /**
     * Common:
     */

    public void setCommonPrefBool(String key, boolean value) {
        mPrefManager.setCommonPrefBool(key, value);
        // Every common boolean write is logged with its key and value.
        Log.d("PreferencesDataManager", "setCommonPrefBool: "+key+"->"+value);
    }

    public boolean getCommonPrefBool(String key) {

        return mPrefManager.getCommonPrefBool(key);
    }

    public boolean getCommonPrefBool(String key, boolean defaultValue) {

        // Falls back to defaultValue when the key is absent, and logs whichever value is returned.
        boolean value = mPrefManager.getCommonPrefBool(key, defaultValue);
        Log.d("PreferencesDataManager", "getCommonPrefBool: "+key+"->"+value);
        return value;
    }


    public void setCommonPrefHashSet(String key, HashSet value) {

        mPrefManager.setCommonPrefHashSet(key, value);
    }

    public HashSet getCommonPrefHashSet(String key) {

        return mPrefManager.getCommonPrefHashSet(key);
    }


    public void setCommonPrefString(String key, String value) {
        mPrefManager.setCommonPrefString(key, value);
    }

    public String getCommonPrefString(String key) {

        return mPrefManager.getCommonPrefString(key);
    }

    public void deleteSharedPref(String key) {
        mPrefManager.deleteSharedPref(key);
    }

    public boolean isPrefExists(String key) {

        return mPrefManager.isPrefExists(key);
    }

    public void ClearSharedPref() {
        mPrefManager.ClearSharedPref();
    }

    /**
     * Development (the developer setup's choices, kept in the "_SharedPref_Dev" file):
     */

    public void setDevPrefBool(String key, boolean value) {
        // The development file is written through the same wrapper methods as the common file, so
        // the same key can hold different values in the two files.
        mPrefManagerDevelopment.setCommonPrefBool(key, value);
    }

    public boolean getDevPrefBool(String key, boolean defaultValue) {
        return mPrefManagerDevelopment.getCommonPrefBool(key, defaultValue);
    }

    public void setDevPrefInt(String key, int value) {
        mPrefManagerDevelopment.setCommonPrefInt(key, value);
    }

    public int getDevPrefInt(String key, int defaultValue) {
        return mPrefManagerDevelopment.getCommonPrefInt(key, defaultValue);
    }

    public void setDevPrefString(String key, String value) {
        mPrefManagerDevelopment.setCommonPrefString(key, value);
    }

    public String getDevPrefString(String key) {
        return mPrefManagerDevelopment.getCommonPrefString(key);
    }

}
