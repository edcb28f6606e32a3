/*
 * Admin content-structure selection screen on the toolbar base. It can be created with or without
 * a data map, but getPageData always reads from the host ReactNativeNavigationActivity, whichever
 * factory was used.
 */
package com.elvero.connecteam.app_v2.fragments.admin;

import android.os.Bundle;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class AdminContentStructureSelectionFragment extends ToolbarEnabledFragment {

    public static AdminContentStructureSelectionFragment newInstance(HashMap<String, Object> data) {
        AdminContentStructureSelectionFragment fragment = new AdminContentStructureSelectionFragment();
        Bundle args = new Bundle();
        // Every value in the map must itself be serializable, because the Bundle serializes the
        // map when the fragment's state is saved.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HashMap<String, Object> getPageData() {
        // This depends on the host being a ReactNativeNavigationActivity; any other host makes the
        // cast throw.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static AdminContentStructureSelectionFragment newInstance() {
        AdminContentStructureSelectionFragment fragment = new AdminContentStructureSelectionFragment();

        // Even without data, an empty Bundle is set so that getArguments() is never null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminContentStructureSelectionView";
    }

    @Override
    public int getToolbarTitleStringId() {
        // This screen reuses the user-admin title string.
        return R.string.admin_user;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
