/*
 * Hosts the task-management screen with the toolbar hidden. getModuleFragment creates a
 * TaskManagementFragment, runs the inherited refresh on it and returns it.
 */
package com.elvero.connecteam.app_v2.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.fragments.TaskManagementFragment;

public class TaskManagementActivity extends ReactNativeNavigationActivity {

    @Override
    public Fragment getModuleFragment() {

        // A new fragment is created on every call, and refresh runs on it before the caller
        // receives it.
        TaskManagementFragment taskManagementFragment = TaskManagementFragment.newInstance();

        refresh(taskManagementFragment);

        return taskManagementFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver(){
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
