package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * The updates feed of UpdatesActivity.
 */
public class UpdatesFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "UpdatesRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; its "data" extra is the page data.
        return ((ReactNativeNavigationActivity) getContext()).getData();
    }

    public static UpdatesFragment newInstance() {
        UpdatesFragment f = new UpdatesFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
