package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.VideoPlayerFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

/**
 * Hosts the video player with the toolbar hidden. A TransitionModuleReceiver listens for
 * TransitionModule broadcasts between onResume and onPause, and Back closes the activity directly.
 */
public class VideoPlayerActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mTransitionBroadcastReceiver;


    @Override
    public Fragment getModuleFragment() {

        // A new fragment is created per call, and refresh runs on it before it is returned.
        VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment.newInstance();

        refresh(videoPlayerFragment);

        return videoPlayerFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerBroadcastReceiver in onResume, so transitions are handled only while
        // resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
