/*
 * Switches the app's language at runtime. setLocale marks Hebrew and Arabic codes as right-to-left
 * through LocaleUtils, sets the JVM default locale, and returns a context whose configuration
 * carries the new locale and layout direction. Only that returned context resolves resources in
 * the new language. The default locale it sets also changes locale-sensitive formatting elsewhere,
 * which is why GeoLocationManager formats coordinates with Locale.US.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.content.res.Configuration;

import com.elvero.connecteam.app_v2.utils.LocaleUtils;

import java.util.Locale;

public class LocaleManager {

    private static volatile LocaleManager instance = null;

    private LocaleManager() {
    }

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LoginDataManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {

    }

    private Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * language must not be null. "he", "iw" and "ar" set right-to-left, and any other code, e.g.
     * "fr", sets left-to-right.
     */
    public Context setLocale(Context context, String language) {
        boolean rtl = language.equals("he") ||
                language.equals("ar") ||
                language.equals("iw");

        LocaleUtils.setI18nUtilDirection(context, rtl);
        LocaleUtils.forceLayoutDirection(context, rtl);

        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResources(context, locale);
    }

    /**
     * Lists the language codes, including both "he" and "iw" for Hebrew.
     */
    public static final String[] RESOURCE_SUPPORTED_LANGUAGES = new String[]{
            "en",
            "ar",
            "he",
            "es",
            "ru",
            "fr",
            "el",
            "sv",
            "de",
            "ro",
            "iw",
            "pt",
            "zh",
            "nl",
            "bs",
            "my",
            "ne",
            "pl",
            "it",
            "da",
            "ja",
            "vi",
            "cs",
    };
}
