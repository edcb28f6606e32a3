/*
 * Admin activity screen that hosts a React module under a toolbar with the right menu button
 * turned off. Its page data comes from the host activity, not from its own arguments.
 */
package com.elvero.connecteam.app_v2.fragments.admin;

import android.os.Bundle;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class AdminActivityFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // The cast requires a ReactNativeNavigationActivity host: any other host throws
        // ClassCastException, and a detached fragment (null context) throws NullPointerException.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static AdminActivityFragment newInstance() {
        // The arguments bundle is left empty because page data is read from the activity.
        AdminActivityFragment fragment = new AdminActivityFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminActivityView";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.admin_activity;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
