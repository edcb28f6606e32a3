/*
 * Hosts the workflow screen with the toolbar hidden. getModuleFragment creates and refreshes a
 * WorkflowFragment. A TransitionModuleReceiver listens for TransitionModule broadcasts while
 * resumed, registered in onResume and removed in onPause.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.WorkflowFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

public class WorkflowActivity extends ReactNativeNavigationActivity{

    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {

        // A new fragment is created per call, and refresh runs on it before it is returned.
        WorkflowFragment workflowFragment = WorkflowFragment.newInstance();

        refresh(workflowFragment);

        return workflowFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver registered in onResume, so transitions are not handled while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver(){
        // A new receiver instance is created and registered with the full TransitionModule filter
        // on every resume.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
