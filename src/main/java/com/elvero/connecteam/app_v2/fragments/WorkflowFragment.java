package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * The workflow screen of WorkflowActivity.
 */
public class WorkflowFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "WorkflowRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; its "data" extra is the page data.
        return ((ReactNativeNavigationActivity) getContext()).getData();
    }

    public static WorkflowFragment newInstance() {
        WorkflowFragment f = new WorkflowFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
