/*
 * Shows the events screen as a React page whose data goes into the fragment's arguments in
 * newInstance and comes back out in getPageData.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The events screen of EventsActivity.
 */
public class EventsFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "EventsRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static EventsFragment newInstance(HashMap<String, Object> data) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        // A null map is stored as is, and getPageData then returns null.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
