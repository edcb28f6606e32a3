package com.elvero.connecteam.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.fragments.ErrorFragment;

/**
 * Shown when the login at start fails with an error other than 401; its "data" holds noInternet
 * (true when no response came at all).
 */
public class ErrorActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {
        return ErrorFragment.newInstance(getData());
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
