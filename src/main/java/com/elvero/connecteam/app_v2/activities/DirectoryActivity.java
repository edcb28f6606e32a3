/*
 * Shows the directory screen built from the intent's "data" and, only between onResume and
 * onPause, listens on LocalBroadcastManager for the DirectoryModule actions. A DIRECTORY_USER_PAGE
 * broadcast stacks that user's page over the current page on the back stack, so back returns to
 * the directory.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.DirectoryFragment;
import com.elvero.connecteam.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.connecteam.app_v2.modules.DirectoryModule;

import java.util.HashMap;

/**
 * Shows the company directory (DirectoryFragment) from its "data" without a toolbar. While resumed,
 * a DIRECTORY_USER_PAGE broadcast opens that user's page on top of it.
 */
public class DirectoryActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mDirectoryBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {

        DirectoryFragment fragment = DirectoryFragment.newInstance(getData());

        refresh(fragment);

        return fragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver made in the matching onResume; a new one is made on each
        // resume, so this field always holds the one currently registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDirectoryBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDirectoryBroadcastReceiver();
    }

    private void registerDirectoryBroadcastReceiver() {
        mDirectoryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while the screen is closing open nothing.
                if (isFinishing()) return;

                Bundle extras = intent.getExtras();
                String action = intent.getAction();
                // Without extras or an action there is nothing to route, and the switch below
                // would throw on a null action.
                if (extras == null || TextUtils.isEmpty(action)) return;

                // If the broadcast has no "data" extra, the user page gets a null map.
                HashMap data = (HashMap) extras.get("data");
                switch (action) {
                    // Any other action the filter lets through is ignored.
                    case "DIRECTORY_USER_PAGE": {
                        DirectoryUserPageFragment fragment = DirectoryUserPageFragment.newInstance(data);
                        addFragment(fragment);
                        refresh(fragment);
                        break;
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mDirectoryBroadcastReceiver, DirectoryModule.getBroadcastIntentFilter());
    }
}
