/*
 * Hosts the time-clock screen with the toolbar hidden. getModuleFragment builds a
 * TimeClockRootViewFragment from getData(), runs the inherited refresh on it and returns it.
 */
package com.elvero.connecteam.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.fragments.timeclock.TimeClockRootViewFragment;

public class TimeClockActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {

        TimeClockRootViewFragment timeClockRootViewFragment = TimeClockRootViewFragment.newInstance(getData());

        refresh(timeClockRootViewFragment);

        return timeClockRootViewFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
