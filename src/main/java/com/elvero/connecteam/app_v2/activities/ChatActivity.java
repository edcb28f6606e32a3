package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.ChatRootViewFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

/**
 * Shows a chat (ChatRootViewFragment) from its "data" without a toolbar; while resumed, transition broadcasts open their screens from here.
 */
public class ChatActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mTransitionBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {

        ChatRootViewFragment fragment = ChatRootViewFragment.newInstance(getData());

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
