/*
 * Shows the quiz screen as a React page; the map given to newInstance is kept in the arguments
 * under "data" and returned by getPageData.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The quiz screen of QuizActivity.
 */
public class QuizFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "QuizRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Only newInstance writes "data", and always with a HashMap, so the unchecked cast holds.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static QuizFragment newInstance(HashMap<String, Object> data) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
