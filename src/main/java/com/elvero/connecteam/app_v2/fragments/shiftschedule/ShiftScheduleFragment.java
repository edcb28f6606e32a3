/*
 * Toolbar fragment that hosts the ShiftSchedulerRootView React Native module, with the right menu
 * button turned on. newInstance stores the entry's name as a title argument, and getToolbarTitle
 * reads it back. Page data comes from the hosting ReactNativeNavigationActivity, not from the
 * arguments.
 */
package com.elvero.connecteam.app_v2.fragments.shiftschedule;

import android.os.Bundle;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class ShiftScheduleFragment extends ToolbarEnabledFragment {

    public ShiftScheduleFragment() {
        // Required empty public constructor
    }

    public static ShiftScheduleFragment newInstance(HashMap<String, Object> data) {
        ShiftScheduleFragment fragment = new ShiftScheduleFragment();
        Bundle args = new Bundle();
        // A null map or a missing name key gives an empty title. Any other value goes through
        // toString, so a name of 42 becomes "42".
        args.putString("title", (data != null && data.containsKey("name")) ? data.get("name").toString() : "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return true;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The attached context must be a ReactNativeNavigationActivity, or the cast throws
        // ClassCastException.
        return  ((ReactNativeNavigationActivity)getContext()).getData();
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.shift_schedule;
    }

    @Override
    public String getToolbarTitle() {
        Bundle extras = getArguments();
        // An empty title is returned only when there are no arguments at all. A bundle without a
        // title key returns null.
        String title = extras != null ? extras.getString("title") : "";
        return title;
    }

    @Override
    protected String getModuleName() {
        return "ShiftSchedulerRootView";
    }

}
