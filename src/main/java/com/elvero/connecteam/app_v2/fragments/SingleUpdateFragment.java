/*
 * React Native "SingleUpdateView" screen with a toolbar. Its page data comes from the host's
 * getData, so the host must be a ReactNativeNavigationActivity when launch options are built.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class SingleUpdateFragment extends ToolbarEnabledFragment {
    @Override
    protected String getModuleName() {
        return "SingleUpdateView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static SingleUpdateFragment newInstance() {
        SingleUpdateFragment f = new SingleUpdateFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
