/*
 * Applies the locale from LocaleUtils to every subclass. attachBaseContext hands the superclass a
 * context already switched to that language. onCreate switches it again and sets the layout
 * direction before super.onCreate. onAttachedToWindow sets the direction once more after the
 * window exists.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app_v2.managers.LocaleManager;
import com.elvero.connecteam.app_v2.utils.LocaleUtils;

import java.util.Locale;

public abstract class BaseLocalizedActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale myLocale = LocaleUtils.getLocale(newBase);
        super.attachBaseContext(LocaleManager.getInstance().setLocale(newBase, myLocale.getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtils.setViewLayoutDirection(this, getWindow().getDecorView());
        Locale myLocale = LocaleUtils.getLocale(this);
        LocaleManager.getInstance().setLocale(this, myLocale.getLanguage());
        // Saved state is not passed on, so AppCompatActivity restores nothing from the bundle.
        super.onCreate(null);
        Thread.setDefaultUncaughtExceptionHandler(new MainApplication.CustomExceptionHandler());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocaleUtils.setViewLayoutDirection(this, getWindow().getDecorView());
    }
}
