/*
 * Checks that the theme stored by ThemeDataSourceManager drives the app loader screen: its locale
 * sets layout direction for both Android and React, its colour string becomes the primary colour,
 * and a logo file in the app's files directory appears in the screen's image view. Opening the
 * screen changes the JVM default locale, which the @After method undoes between tests.
 */
package com.elvero.connecteam.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any screen can change it.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private AppLoaderActivity openScreen(String language) {
        // The locale is stored before the activity is built, since the screen reads it while being
        // set up.
        ThemeDataSourceManager.getInstance(app).updateThemeValue(app, "PREF_OAFL_LOCALE", language);
        AppLoaderActivity screen = Robolectric.buildActivity(AppLoaderActivity.class).setup().get();
        // Runs work the screen posted during setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void screensFollowTheStoredThemeLocaleColourAndLogo() throws Exception {
        ThemeData theme = new ThemeData();
        theme.themeLocale = "he";
        theme.themePrimaryColor = "#FF0000";
        ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(app);
        themeManager.saveThemeData(app, theme, null);
        // A theme locale of "he" is reported as "iw", the code Java's Locale has long used for
        // Hebrew, which is why the screen is opened with "iw".
        assertEquals("iw", themeManager.themeLocale(app));
        themeManager.updateThemeValue(app, "PREF_OAFL_THEME_LOGO_URL", "https://cdn.example/img/logo.png");
        // The stored URL alone isn't fetched here; the screen shows logo.png from the files
        // directory. Its 7×5 size lets the width check below tell it apart.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "logo.png"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AppLoaderActivity screen = openScreen("iw");
        // Right to left must hold in the resource configuration, in the window's views and in
        // React's own setting.
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.getResources().getConfiguration().getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.getWindow().getDecorView().getLayoutDirection());
        assertTrue(I18nUtil.getInstance().isRTL(screen));
        // "#FF0000" parses to Color.RED.
        assertEquals(Color.RED, themeManager.primaryColor(app));
        // A colour the parser rejects gives the compiled one.
        themeManager.updateThemeValue(app, "PREF_OAFL_PRIMARY_COLOR", "rgb(255,0,0)");
        assertEquals(app.getResources().getColor(R.color.primary_color), themeManager.primaryColor(app));
        // The 7-pixel width proves the view holds the file written above.
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable();
        assertEquals(7, logo.getBitmap().getWidth());
    }

    @Test
    public void aLeftToRightLanguageLaysOutLeftToRight() {
        AppLoaderActivity screen = openScreen("de");
        // The screen set the JVM default locale itself.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, screen.getWindow().getDecorView().getLayoutDirection());
        assertTrue(!I18nUtil.getInstance().isRTL(screen));
    }
}
