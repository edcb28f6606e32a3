/*
 * Shows a ShiftScheduleFragment built from the activity's data, without a toolbar. On top of the
 * deep-link receiver inherited from the parent, it registers a second receiver with
 * ShiftScheduleModule's filter. That receiver forwards each broadcast's action and "data" map to
 * transitTo. transitTo handles only the directory user page, by adding a
 * DirectoryUserPageFragment. The super calls in onResume and onPause also register and unregister
 * the parent's receiver, so both receivers are live during the same period.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.connecteam.app_v2.fragments.shiftschedule.ShiftScheduleFragment;
import com.elvero.connecteam.app_v2.modules.ShiftScheduleModule;

import java.util.HashMap;

public class ShiftScheduleActivity extends ReactNativeNavigationWithDeepLinkActivity {

    private BroadcastReceiver mShiftScheduleBroadcastReceiver;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public Fragment getModuleFragment() {

        ShiftScheduleFragment fragment = ShiftScheduleFragment.newInstance(getData());
        refresh(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Called after super.onPause, so both the parent's receiver and this one are removed on
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShiftScheduleBroadcastReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Each resume builds a fresh receiver, which onPause then unregisters.
        registerShiftScheduleBroadCastReceiver();
    }

    public void registerShiftScheduleBroadCastReceiver() {

        mShiftScheduleBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (isFinishing()) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                // A broadcast with no extras is dropped before the map is read.
                if (bundle == null) {
                    return;
                }

                HashMap data = (HashMap) bundle.get("data");
                String action = intent.getAction();

                transitTo(action, data);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mShiftScheduleBroadcastReceiver, ShiftScheduleModule.getBroadcastIntentFilter());
    }

    /**
     * Returns the fragment that was added, or null for an empty action or any action other than
     * "DIRECTORY_USER_PAGE".
     */
    public ToolbarEnabledFragment transitTo(String action, HashMap data) {

        if (TextUtils.isEmpty(action)) {
            return null;
        }

        ToolbarEnabledFragment fragment = null;
        switch (action) {

            case "DIRECTORY_USER_PAGE":
                fragment = DirectoryUserPageFragment.newInstance(data);
                addFragment(fragment);
                refresh(fragment);
                break;

            default:
        }

        return fragment;
    }
}
