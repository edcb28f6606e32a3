/*
 * Admin users list screen that hosts a React module under a toolbar with no right menu button. Its
 * page data comes from the host ReactNativeNavigationActivity.
 */
package com.elvero.connecteam.app_v2.fragments.admin;

import android.os.Bundle;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class AdminUsersFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // The host must be a ReactNativeNavigationActivity; a detached or different host throws.
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static AdminUsersFragment newInstance() {
        AdminUsersFragment fragment = new AdminUsersFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminUsersView";
    }

    @Override
    public int getToolbarTitleStringId() {
        // The list screen and the content-structure selection screen share this title string.
        return R.string.admin_user;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return false;
    }
}
