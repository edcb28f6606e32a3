/*
 * Toolbar fragment that hosts the TimeClockMyRequests React Native module. It reads page data from
 * the hosting ReactNativeNavigationActivity and its title from a title argument.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeClockMyRequestsFragment extends ToolbarEnabledFragment {

    public TimeClockMyRequestsFragment() {
        // Required empty public constructor
    }


    @Override
    public HashMap<String, Object> getPageData() {
        // This cast requires the fragment to be attached to a ReactNativeNavigationActivity,
        // otherwise it throws ClassCastException.
        return  ((ReactNativeNavigationActivity)getContext()).getData();
    }

    @Override
    public int getToolbarTitleStringId() {
        // Returns the same string resource id that ShiftScheduleFragment uses.
        return R.string.shift_schedule;
    }

    @Override
    public String getToolbarTitle() {
        Bundle extras = getArguments();
        // Missing arguments give an empty title, and a missing title key gives null.
        String title = extras != null ? extras.getString("title") : "";
        return title;
    }

    @Override
    protected String getModuleName() {
        return "TimeClockMyRequests";
    }

}
