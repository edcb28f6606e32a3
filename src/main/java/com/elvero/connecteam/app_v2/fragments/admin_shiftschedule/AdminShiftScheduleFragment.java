/*
 * Admin shift schedule screen hosting a React module. The data map passed to newInstance is kept
 * in the arguments under "data" and returned unchanged as the page data.
 */
package com.elvero.connecteam.app_v2.fragments.admin_shiftschedule;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminShiftScheduleFragment extends ReactBaseFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // The unchecked cast relies on newInstance having stored a HashMap under "data"; any other
        // creation path leaves the arguments null.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminShiftScheduleFragment newInstance(HashMap<String, Object> data) {
        AdminShiftScheduleFragment fragment = new AdminShiftScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminShiftSchedulerRootView";
    }
}
