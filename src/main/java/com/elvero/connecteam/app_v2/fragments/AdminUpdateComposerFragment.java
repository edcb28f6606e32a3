package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

/**
 * The admin update composer of AdminUpdateComposerActivity.
 */
public class AdminUpdateComposerFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "AdminUpdateComposerView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; its "data" extra is the page data.
        return ((ReactNativeNavigationActivity) getContext()).getData();
    }

    public static AdminUpdateComposerFragment newInstance() {
        AdminUpdateComposerFragment f = new AdminUpdateComposerFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}
