/*
 * Lazily creates one process-wide manager that owns a ThemeDataSource and forwards each theme read
 * and write to it, returning false, null or 0 when there is no source. getInstance builds the
 * source once through init. If that first call passes a null context, mAppDataSource stays null
 * for the life of the instance, and every forwarding method returns its default. Beyond
 * forwarding, the manager derives an analytics host from the server URL. In clear it keeps the
 * one-app-for-all flag across a wipe of preferences, and in development builds it also keeps the
 * server URL.
 */
package com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.ImagesManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;

public class ThemeDataSourceManager {
    private ThemeDataSource mAppDataSource;

    private static volatile ThemeDataSourceManager instance;

    private ThemeDataSourceManager() {
    }

    public static ThemeDataSourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeDataSourceManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new ThemeDataSourceManager();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context){
        if(context == null){
            return;
        }

        mAppDataSource = new ThemeDataSource();
    }

    public boolean isOneAppForAll(Context context) {
        if(mAppDataSource == null){
            return false;
        }
        return mAppDataSource.isOneAppForAll(context);
    }

    public boolean isKiosk(Context context) {
        if (mAppDataSource == null) {
            return false;
        }
        return mAppDataSource.isKiosk(context);
    }

    public String themeTypeName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeTypeName(context);
    }

    public String themeAppName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeAppName(context);
    }

    public String themeClientName(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeClientName(context);
    }

    public String themeServerUrl(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeServerUrl(context);
    }

    // picks the analytics host matching the theme server url
    public String themeAnalyticsServerUrl(Context context) {
        String themeServerUrl = themeServerUrl(context);
        if(themeServerUrl == null){
            return null;
        }
        if(themeServerUrl.contains("app-au")){
            return "https://bi-au.analytics.example";
        } else if(themeServerUrl.contains("app")){
            return "https://bi.analytics.example";
        }
        return "https://qa.dev.analytics.example";

    }

    //get compiled client server name even on OAFA
    public String compiledServerName(Context context) {
        // Reads the compiled client_name resource directly, ignoring any stored client name and
        // the null-source guard.
        return context.getResources().getString(R.string.client_name);
    }

    public String themeLocale(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeLocale(context);
    }

    /////////
    // theme data access
    /////////
    public void saveDevThemeData(String serverUrl, boolean isKiosk,boolean isOneAppForAll) {
        if (mAppDataSource == null) {
            return;
        }

        mAppDataSource.saveDevThemeData(serverUrl, isKiosk, isOneAppForAll);
    }

    /**
     * save theme data and set it locally and persistently
     */
    public void saveThemeData(Context context, ThemeData pThemeData, ImagesManager.OnDownloadImageListener listener) {
        if (mAppDataSource == null) {
            return;
        }

        mAppDataSource.saveThemeData(context, pThemeData, listener);
    }

    /**
     * stores a single theme value under the given key
     */
    public void updateThemeValue(Context context, String pThemeKey, String pThemeValue) {
        if (mAppDataSource == null) {
            return;
        }

        mAppDataSource.updateThemeValue(context, pThemeKey, pThemeValue);
    }

    public Bitmap themeLogo(Context context) {
        if (mAppDataSource == null) {
            return null;
        }
        return mAppDataSource.themeLogo(context);
    }

    /**
     * Keeps the current server and kiosk mode and stores the app as one-app-for-all.
     */
    public void developmentModeConvertFromThemeToOneAppForAll(Context context) {
        // Reads the current server URL and kiosk state first, so saveDevThemeData writes them back
        // while setting one-app-for-all to true; the kiosk value written is the OR of the compiled
        // and stored flags.
        saveDevThemeData(themeServerUrl(context), isKiosk(context), true);
    }

    public String themeLogoUrl(Context context) {
        if (mAppDataSource == null) {

            return null;
        }
        return mAppDataSource.themeLogoUrl(context);
    }

    /////////
    // theme resources access
    /////////

    public int primaryColor(Context context) {
        if (mAppDataSource == null) {
            return 0;
        }
        return mAppDataSource.primaryColor(context);
    }

    // clears SharedPreferences and deletes theme logo from filesystem
    public void clear(Context context) {
        if (mAppDataSource == null) {
            return;
        }
        // Both values are read before clearing, because clear wipes the preferences they come
        // from.
        boolean isOneAppForAll = isOneAppForAll(context);
        String url = themeServerUrl(context);
        mAppDataSource.clear(context);
        if(isOneAppForAll){
            // isOneAppForAll may have been true only from the compiled flag, and this line then
            // stores it as a preference as well.
            PreferencesDataManager.getInstance().setCommonPrefBool("isOneAppForAll", true);
            if(context.getResources().getBoolean(R.bool.is_development)){
                // Goes through updateThemeValue, so a null or empty saved URL is not restored.
                updateThemeValue(context, "PREF_OAFL_SERVER_URL", url);
            }
        }
    }
}
