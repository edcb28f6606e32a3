/*
 * React Native "RotatableWebView" screen with a toolbar. getPageData reads data from the host, so
 * the fragment must be attached to a ReactNativeNavigationActivity whenever its launch options are
 * built.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class RotatableFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "RotatableWebView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static RotatableFragment newInstance() {
        RotatableFragment f = new RotatableFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
