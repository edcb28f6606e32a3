package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * The task management screen of TaskManagementActivity.
 */
public class TaskManagementFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "TaskManagementRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; its "data" extra is the page data.
        return ((ReactNativeNavigationActivity) getContext()).getData();
    }

    public static TaskManagementFragment newInstance() {
        TaskManagementFragment f = new TaskManagementFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
