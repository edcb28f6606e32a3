package com.elvero.connecteam.app_v2.fragments;

public abstract class ToolbarEnabledFragment extends ReactBaseFragment {

    /**
     * Always true here, and every shown subclass keeps the default.
     */
    public boolean shouldReplaceFragment() {
        return true;
    }
}
