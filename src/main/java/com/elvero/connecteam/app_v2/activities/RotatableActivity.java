/*
 * Hosts a RotatableFragment without a toolbar and, while resumed, passes TransitionModule
 * broadcasts to a TransitionModuleReceiver bound to this activity. The receiver is created and
 * registered on each resume and unregistered on pause, so it acts only while this screen is in
 * front.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.RotatableFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

public class RotatableActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public Fragment getModuleFragment() {

        RotatableFragment fragment = RotatableFragment.newInstance();
        // refresh is run on the fragment before it is handed to the base class.
        refresh(fragment);

        return fragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    private void registerBroadcastReceiver() {
        // A new instance is created on each resume, and onPause unregisters this same instance.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }
}
