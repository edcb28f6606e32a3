/*
 * Shows one user's directory page as a React page: newInstance keeps the given map in the
 * arguments, and getPageData returns it under the "data" key.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * One user's directory page, opened on top of the screen that asked for it.
 */
public class DirectoryUserPageFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "DirectoryUserPage";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static DirectoryUserPageFragment newInstance(HashMap<String, Object> data) {
        DirectoryUserPageFragment fragment = new DirectoryUserPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
