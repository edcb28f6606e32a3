package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * The admin updates list of AdminUpdatesActivity.
 */
public class AdminUpdatesFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "AdminUpdatesRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; its "data" extra is the page data.
        return ((ReactNativeNavigationActivity) getContext()).getData();
    }

    public static AdminUpdatesFragment newInstance() {
        AdminUpdatesFragment f = new AdminUpdatesFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
