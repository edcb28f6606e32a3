/*
 * Switches the app's language at runtime. setLocale marks Hebrew and Arabic codes as right-to-left
 * for LocaleUtils, sets the JVM default Locale, and then applies the locale to resources. On
 * Android N and later a new configured Context is returned; before that, the existing resources
 * are updated in place and the same context comes back. Callers must use the returned Context for
 * the change to apply on newer versions.
 */
package com.elvero.connecteam.app_v2.logic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.elvero.connecteam.app_v2.utils.LocaleUtils;

import java.util.Locale;

public class LocaleManager {

    private static volatile LocaleManager instance = null;

    /**
     * Language codes the app ships resources for; this class does not read the list itself.
     */
    public static final String[] RESOURCE_SUPPORTED_LANGUAGES = new String[]{
            "en", // English
            "ar", // Arabic
            "he", // Hebrew
            "es", // Spanish Castilian
            "ru", // Russian
            "fr", // French
            "el", // Greek, Modern (1453-)
            "sv", // Swedish
            "de", // German
            "ro", // Romanian; Moldavian; Moldovan
            "iw", // Hebrew
            "pt", // Portuguese
            "zh", // Chinese
            "nl", // Dutch; Flemish
            "bs", // Bosnian
            "my", // Burmese
            "ne", // Nepali
            "pl", // Polish
            "it", // Italian
            "da", // Danish
            "ja", // Japanese
            "vi", // Vietnamese
            "cs", // Czech
    };

    private LocaleManager() {

    }

    private void init() {
    }

    /**
     * Lazily creates the singleton with double-checked locking on the volatile field.
     */
    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                    instance.init();
                }
            }
        }
        return instance;
    }


    /**
     * Returns a new Context built from the updated configuration; the original context's resources
     * keep their old locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Mutates the shared Resources configuration directly, which is why the same context can be
     * returned.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * For example, ar, he and iw turn flipping on, while en and fr leave it off. Locale.setDefault
     * changes formatting for the whole process, not only for the returned context.
     */
    public Context setLocale(Context context, String language) {
        boolean flipLayout = false;
        if ("iw".equals(language) || "ar".equals(language) || "he".equals(language)) {
            flipLayout = true;
        }
        // Set flipping layout according to locales list.
        LocaleUtils.setI18nUtilDirection(context, flipLayout);
        // Force RTL layout for RTL languages
        LocaleUtils.forceLayoutDirection(context, flipLayout);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, locale);
        }
        return updateResourcesLegacy(context, locale);
    }
}
