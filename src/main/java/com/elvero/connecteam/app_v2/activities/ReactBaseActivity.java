package com.elvero.connecteam.app_v2.activities;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.managers.GeoLocationManager;
import com.facebook.react.ReactInstanceManager;

/**
 * Base of the screens that host React Native. It tells the shared instance manager when the
 * screen comes to the front or leaves it, so native modules see it as the current activity.
 */
public abstract class ReactBaseActivity extends BaseLocalizedActivity {

    protected ReactInstanceManager getReactInstanceManager() {
        return ReactManager.getInstance().getReactInstanceManager(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GeoLocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The screen that a logged-in user lands on.
     */
    public Class<?> getAppActivityClass() {
        return AppRootActivity.class;
    }

    /**
     * Lets the content draw under transparent status and navigation bars.
     */
    protected void transparentStatusAndNavigation() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons over a light page, light icons otherwise.
     */
    public void updateSystemBarTheme(boolean isLightPage) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags = isLightPage ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }
}
