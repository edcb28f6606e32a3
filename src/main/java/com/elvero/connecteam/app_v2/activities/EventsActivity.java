package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.EventsFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

/**
 * Shows the events screen (EventsFragment) from its "data" without a toolbar; while resumed, transition broadcasts open their screens from here.
 */
public class EventsActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {

        EventsFragment fragment = EventsFragment.newInstance(getData());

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

    private void registerBroadcastReceiver() {
        // A fresh receiver on each resume, paired with the unregister in onPause.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
