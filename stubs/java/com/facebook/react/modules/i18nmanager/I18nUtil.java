// Stand-in for React Native's I18nUtil: the app-wide right-to-left layout settings that JS reads.
// The allow/force choices are kept in SharedPreferences; layout is right-to-left when forced, or
// when allowed (the default) and the context's locale is written right to left.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class I18nUtil {
    private static final String PREFS_NAME = "react_native_i18n";
    private static final String KEY_ALLOW_RTL = "allowRTL";
    private static final String KEY_FORCE_RTL = "forceRTL";
    private static I18nUtil sInstance;

    private I18nUtil() {
    }

    public static synchronized I18nUtil getInstance() {
        if (sInstance == null) {
            sInstance = new I18nUtil();
        }
        return sInstance;
    }

    public boolean isRTL(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_FORCE_RTL, false)) {
            return true;
        }
        if (!prefs.getBoolean(KEY_ALLOW_RTL, true)) {
            return false;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        prefs(context).edit().putBoolean(KEY_ALLOW_RTL, allowRTL).apply();
    }

    public void forceRTL(Context context, boolean forceRTL) {
        prefs(context).edit().putBoolean(KEY_FORCE_RTL, forceRTL).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
