package com.elvero.connecteam.app_v2.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import java.util.Locale;

/**
 * The locale the theme chose and the layout direction that follows from it.
 */
public class LocaleUtils {

    /**
     * The theme's locale (stored theme data, else the compiled one); the default locale when the
     * theme gives none.
     */
    public static Locale getLocale(Context context) {
        String language = ThemeDataSourceManager.getInstance(context).themeLocale(context);
        return TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
    }

    public static boolean isRTL(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void setViewLayoutDirection(Activity activity, View view) {
        view.setLayoutDirection(isRTL(activity) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Lets React Native lay out right-to-left for a right-to-left language.
     */
    public static void setI18nUtilDirection(Context context, boolean rtl) {
        I18nUtil.getInstance().allowRTL(context, rtl);
    }

    /**
     * Makes React Native use the given direction whatever the device language is.
     */
    public static void forceLayoutDirection(Context context, boolean rtl) {
        I18nUtil.getInstance().forceRTL(context, rtl);
    }

    /**
     * The system family for bold titles; the system draws every locale's script in it (Hebrew and
     * Arabic included).
     */
    public static String getBoldFontFamilyAccordingToLocal(Context context) {
        return "sans-serif-medium";
    }
}
