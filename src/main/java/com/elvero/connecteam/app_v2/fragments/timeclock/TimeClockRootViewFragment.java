/*
 * Toolbar fragment that hosts the TimeClockRootView React Native module. Its page data comes from
 * the hosting ReactNativeNavigationActivity.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeClockRootViewFragment extends ToolbarEnabledFragment {

    public TimeClockRootViewFragment() {
    }

    @Override
    protected String getModuleName() {
        return "TimeClockRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
            // The attached context must be a ReactNativeNavigationActivity, or this cast throws
            // ClassCastException.
            return  ((ReactNativeNavigationActivity)getContext()).getData();
    }

    /**
     * Sets an empty arguments bundle. Page data is read from the activity on request rather than
     * stored here.
     */
    public static TimeClockRootViewFragment newInstance(HashMap<String, Object> data) {
        TimeClockRootViewFragment fragment = new TimeClockRootViewFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

}
