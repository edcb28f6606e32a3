/*
 * Shows the company directory as a React page; newInstance puts the page data into the fragment's
 * arguments, and getPageData reads it back from there.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The company directory of DirectoryActivity.
 */
public class DirectoryFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "DirectoryRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Reads the same "data" key newInstance writes; a null map comes back as null.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static DirectoryFragment newInstance(HashMap<String, Object> data) {
        DirectoryFragment fragment = new DirectoryFragment();
        Bundle args = new Bundle();
        // Arguments survive the system recreating the fragment, so the page keeps its user data.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
