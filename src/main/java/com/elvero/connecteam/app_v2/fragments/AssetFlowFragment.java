/*
 * React Native "AssetFlow" screen with a toolbar. Both its page data and its title come from its
 * arguments bundle.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvero.connecteam.app_v2.activities.ReactBaseActivity;

import java.util.HashMap;

public class AssetFlowFragment extends ToolbarEnabledFragment {
    @Override
    protected String getModuleName() {
        return "AssetFlow";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // Returns the map stored by newInstance through an unchecked cast. If the arguments lack
        // that key, it returns null.
        return (HashMap<String, Object>) getArguments().getSerializable("assetFlowData");
    }

    public static AssetFlowFragment newInstance(HashMap assetFlowData) {
        AssetFlowFragment f = new AssetFlowFragment();
        Bundle args = new Bundle();
        args.putSerializable("assetFlowData", assetFlowData);

        f.setArguments(args);
        return f;
    }

    /**
     * A list page opened in place, titled with the given name.
     */
    public static AssetFlowFragment newInstance(HashMap assetFlowData, String title) {
        AssetFlowFragment f = newInstance(assetFlowData);
        // Added to the same arguments bundle after newInstance, so the title is kept along with
        // the page data.
        f.getArguments().putString("title", title);
        return f;
    }

    @Override
    public String getToolbarTitle() {
        // Null for fragments made by the one-argument factory.
        return getArguments().getString("title");
    }

    @Override
    public void refresh() {
        super.refresh();

        FragmentActivity activity = getActivity();
        // Runs on every resume after the base refresh. A ReactBaseActivity host gets
        // updateSystemBarTheme(true), and any other host is left alone.
        if (activity instanceof ReactBaseActivity) {
            ((ReactBaseActivity) activity).updateSystemBarTheme(true);
        }
    }

}
