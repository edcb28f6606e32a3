package com.elvero.connecteam.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.fragments.admin_workflow.AdminWorkflowMainFragment;

/**
 * Hosts the workflow admin screen, built from the "data" the admin or customize screen passed.
 */
public class AdminWorkflowActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {
        return AdminWorkflowMainFragment.newInstance(getData());
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
