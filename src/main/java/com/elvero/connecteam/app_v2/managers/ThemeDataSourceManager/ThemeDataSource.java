/*
 * Stores and reads the app's theme settings (logo URL, colours, server URL, names, locale, company
 * code, kiosk and one-app-for-all flags) in PreferencesDataManager's common preferences, falling
 * back to compiled resources when a key is missing or empty. saveThemeData writes a received
 * ThemeData and has ImagesManager download the logo, passing the outcome to the caller's listener.
 * String readers go through getThemeValue and colours through getColorThemeValue. The logo bitmap
 * is decoded from the files directory under the file name taken from the stored logo URL, and
 * cached in mThemeLogo until the next save or clear.
 */
package com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.ImagesManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;

import java.io.File;

public class ThemeDataSource {
    /**
     * Cached decoded logo; saveThemeData and clear reset it to null so the next themeLogo call
     * decodes the file again.
     */
    private Bitmap mThemeLogo;
    private ThemeData mThemeData;

    /**
     * Package-private, so instances are created inside this package, as
     * ThemeDataSourceManager.init does.
     */
    ThemeDataSource() {}


    public String themeTypeName(Context context) {
        return "OneAppForAll";
    }

    /**
     * Writes the three values through the setters below, which skip the null and empty filter that
     * saveThemeDataInPrefManager applies.
     */
    public void saveDevThemeData(String serverUrl, boolean isKiosk,boolean isOneAppForAll) {
        setIsKiosk(isKiosk);
        setServerUrl(serverUrl);
        setIsOneAppForAll(isOneAppForAll);
    }

    public void saveThemeData(Context context, final ThemeData pThemeData, final ImagesManager.OnDownloadImageListener listener) {
        // A null ThemeData leaves every stored value and the cached logo unchanged, and the
        // listener is not called.
        if (pThemeData == null) {
            return;
        }
        mThemeData = pThemeData;
        mThemeLogo = null;
        // Each write is skipped for a null or empty field, so the value already stored under that
        // key survives this save.
        saveThemeDataInPrefManager("PREF_OAFL_THEME_LOGO_URL", pThemeData.themeLogoUrl);
        saveThemeDataInPrefManager("PREF_OAFL_PRIMARY_COLOR", pThemeData.themePrimaryColor);
        saveThemeDataInPrefManager("PREF_OAFL_SECONDARY_COLOR", pThemeData.themeSecondaryColor);
        saveThemeDataInPrefManager("PREF_OAFL_SERVER_URL", pThemeData.themeServerURL);
        saveThemeDataInPrefManager("PREF_OAFL_CLIENT_NAME", pThemeData.themeClientName);
        saveThemeDataInPrefManager("PREF_OAFL_APP_NAME", pThemeData.themeAppName);
        saveThemeDataInPrefManager("PREF_OAFL_COMPANEY_URL", pThemeData.themeCompanyURL);
        try {
            // The outcome reaches the listener through the wrapped callbacks, a false return or a
            // RuntimeException; every failure reported here carries the theme's logo URL, not the
            // string given to the inner callback.
            boolean result = ImagesManager.getInstance(context).saveImageFromURL(context, pThemeData.themeLogoUrl, new ImagesManager.OnDownloadImageListener() {
                @Override
                public void onDownloadImageFailed(String image) {
                    if (listener != null) {
                        listener.onDownloadImageFailed(pThemeData.themeLogoUrl);
                    }
                }

                @Override
                public void onDownloadImageCompleted(Bitmap image) {
                    if (listener != null) {
                        listener.onDownloadImageCompleted(image);
                    }
                }
            });
            if (!result && listener != null) {
                listener.onDownloadImageFailed(pThemeData.themeLogoUrl);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDownloadImageFailed(pThemeData.themeLogoUrl);
            }
        }

        String themeLocale = pThemeData.themeLocale;
        // Maps "he" to "iw", the code older Java Locale uses for Hebrew; any other value, null
        // included, passes through unchanged.
        if ((themeLocale != null) && (pThemeData.themeLocale.equals("he"))) {
                themeLocale = "iw";
        }
        String companyCode = pThemeData.themeCompanyCode;
        if (companyCode != null) {
            setCompanyCode(companyCode);
        }

        saveThemeDataInPrefManager("PREF_OAFL_LOCALE", themeLocale);
    }

    public void updateThemeValue(Context context, String pThemeKey, String pThemeValue) {
        // Also rejects a null context, even though the write itself does not use it.
        if ((context == null) || (pThemeKey == null) || (pThemeKey.isEmpty()) || (pThemeValue == null) || (pThemeValue.isEmpty())) {
            return;
        }
        saveThemeDataInPrefManager(pThemeKey, pThemeValue);
    }

    private String logoImageNameFromUrl(Context context) {
        String logoURL = themeLogoUrl(context);
        String logoName = null;
        if ((logoURL != null) && (logoURL.length() > 0)) {
            logoName = logoURL.substring(logoURL.lastIndexOf('/') + 1);
        }
        return logoName;
    }

    private void saveThemeDataInPrefManager(String key, String value) {
        if ((key == null) || (key.isEmpty()) || (value == null) || (value.isEmpty())) {
            return;
        }

        PreferencesDataManager.getInstance().setCommonPrefString(key, value);
    }


    /**
     * Returns the stored value if it is non-empty, otherwise the compiled string pDefaultValue; a
     * pDefaultValue of 0 means there is no compiled default, so the stored value is returned as it
     * is, possibly null. A null context or key gives null.
     */
    private String getThemeValue(Context context, String pThemeKey, int pDefaultValue) {
        if ((context == null) || (pThemeKey == null)) {
            return null;
        }

        String themeValue = null;
        // first read from prefManager
        if ((PreferencesDataManager.getInstance() != null) && (PreferencesDataManager.getInstance().isPrefExists(pThemeKey))) {
            themeValue = PreferencesDataManager.getInstance().getCommonPrefString(pThemeKey);
        }

        // if nothing found read from default compiled theme
        if ((themeValue == null) || (themeValue.isEmpty())) {
            // if not theme dependent value
            if (pDefaultValue == 0) {
                return themeValue;
            }
            themeValue = context.getResources().getString(pDefaultValue);
        }

        return themeValue;
    }


    /**
     * Returns 0 for a null context or key, and the compiled colour when the stored value is
     * missing or empty; here pDefaultValue is always used as a resource id.
     */
    private int getColorThemeValue(Context context, String pThemeKey, int pDefaultValue) {
        if ((context == null) || (pThemeKey == null)) {
            return 0;
        }

        String themeValue = null;
        // first read from prefManager
        if ((PreferencesDataManager.getInstance() != null) && (PreferencesDataManager.getInstance().isPrefExists(pThemeKey))) {
            themeValue = PreferencesDataManager.getInstance().getCommonPrefString(pThemeKey);
        }

        // if nothing read from default compiled theme
        if ((themeValue == null) || (themeValue.isEmpty())) {
            return context.getResources().getColor(pDefaultValue);
        }

        // parseColor takes "#RRGGBB" or "#AARRGGBB"; "#FF0000" gives 0xFFFF0000. Anything else
        // it rejects, and the compiled colour is used.
        try {
            return Color.parseColor(themeValue);
        } catch (IllegalArgumentException e) {
            return context.getResources().getColor(pDefaultValue);
        }
    }

    public int primaryColor(Context context) {
        return getColorThemeValue(context, "PREF_OAFL_PRIMARY_COLOR", R.color.primary_color);
    }


    /**
     * The logo saved under its URL's file name in the files directory; null until it is saved.
     */
    public Bitmap themeLogo(Context context) {
        String logoName = logoImageNameFromUrl(context);
        // Decodes at most once per cache reset; if the file is absent, decodeFile returns null and
        // the next call tries again.
        if (mThemeLogo == null && logoName != null) {
            mThemeLogo = BitmapFactory.decodeFile(new File(context.getFilesDir(), logoName).getPath());
        }
        return mThemeLogo;
    }

    public String themeLogoUrl(Context context) {
        // Passes 0 so that no compiled default is used; a null result becomes "theme_logo", which
        // logoImageNameFromUrl then uses as the file name.
        String logo = getThemeValue(context, "PREF_OAFL_THEME_LOGO_URL", 0);
        return (logo != null) ? logo : "theme_logo";
    }

    public String themeAppName(Context context) {
        return getThemeValue(context, "PREF_OAFL_APP_NAME", R.string.app_name);
    }

    public String themeClientName(Context context) {
        return getThemeValue(context, "PREF_OAFL_CLIENT_NAME", R.string.client_name);
    }

    public String themeServerUrl(Context context) {
        return getThemeValue(context, "PREF_OAFL_SERVER_URL", R.string.server_url);
    }

    public boolean isKiosk(Context context) {
        if (context == null) {
            return false;
        }

        boolean iskiosk = false;
        // first try reading from prefManager
        if ((PreferencesDataManager.getInstance() != null) && (PreferencesDataManager.getInstance().isPrefExists("isKiosk"))) {
            iskiosk = PreferencesDataManager.getInstance().getCommonPrefBool("isKiosk");
        }

        // read from project settings
        boolean projectKiosk = context.getResources().getBoolean(R.bool.is_kiosk);
        // Either flag being true gives true, so a stored false cannot override a compiled true.
        return projectKiosk || iskiosk;
    }

    // save PREF_OAFL_SERVER_URL key to shared preferences
    public void setServerUrl(String pURL) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_OAFL_SERVER_URL", pURL);
    }

    public void setIsKiosk(boolean pIsKiosk) {
        PreferencesDataManager.getInstance().setCommonPrefBool("isKiosk", pIsKiosk);
    }

    public void setIsOneAppForAll(boolean pIsOneAppForAll) {
        PreferencesDataManager.getInstance().setCommonPrefBool("isOneAppForAll", pIsOneAppForAll);
    }

    public boolean isOneAppForAll(Context context) {
        if (context == null) {
            return false;
        }

        boolean bIsOneAppForAll = false;
        // first try reading from prefManager
        if ((PreferencesDataManager.getInstance() != null) && (PreferencesDataManager.getInstance().isPrefExists("isOneAppForAll"))) {
            bIsOneAppForAll = PreferencesDataManager.getInstance().getCommonPrefBool("isOneAppForAll");
        }

        // read from project settings
        boolean projectOneAppForAll = context.getResources().getBoolean(R.bool.is_one_app_for_all);
        // Same OR rule as isKiosk, so a compiled true always wins.
        return projectOneAppForAll || bIsOneAppForAll;
    }


    public void setCompanyCode(String pCompanyCode) {
        // A null code is ignored, but an empty one is stored, unlike values written through
        // saveThemeDataInPrefManager.
        if (pCompanyCode == null) {
            return;
        }

        PreferencesDataManager.getInstance().setCommonPrefString("PREF_COMPANY_CODE_KEY_STR", pCompanyCode);
    }

    public String themeLocale(Context context) {
        return getThemeValue(context, "PREF_OAFL_LOCALE", R.string.locale);
    }


    // clears SharedPreferences and deletes theme logo from filesystem
    public void clear(Context context) {
        // The name must be read before the preferences are cleared, because it comes from the
        // stored logo URL and would afterwards fall back to "theme_logo".
        String logoName = logoImageNameFromUrl(context);
        PreferencesDataManager.getInstance().ClearSharedPref();
        ImagesManager.deleteImage(context, logoName);
        mThemeLogo = null;
    }
}
