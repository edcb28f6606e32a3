package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The error screen of ErrorActivity; its data says whether the failure was a missing connection (noInternet).
 */
public class ErrorFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "ErrorView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static ErrorFragment newInstance(HashMap<String, Object> data) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so every map value must be serializable when the arguments are
        // saved.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
