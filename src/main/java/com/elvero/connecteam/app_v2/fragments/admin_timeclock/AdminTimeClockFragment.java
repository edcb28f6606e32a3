/*
 * Admin time clock screen hosting a React module. Its page data is the map that newInstance stores
 * under "data" in the arguments.
 */
package com.elvero.connecteam.app_v2.fragments.admin_timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminTimeClockFragment extends ReactBaseFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // This reads back the map stored by newInstance. If the fragment was created another way,
        // the arguments are null and the call throws.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminTimeClockFragment newInstance(HashMap<String, Object> data) {
        AdminTimeClockFragment fragment = new AdminTimeClockFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminTimeClockRootView";
    }
}
