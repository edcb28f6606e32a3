/*
 * Hosts the updates screen and, while resumed, listens for two kinds of local broadcast. One
 * receiver opens SingleUpdateActivity for "SINGLE_UPDATE_PAGE". A TransitionModuleReceiver is
 * registered with TransitionModule's getBroadcastIntentFilterNoSingleUpdatePage filter. Both
 * receivers are created in each onResume and unregistered in onPause.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.UpdatesFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.modules.UpdatesModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;

import java.util.HashMap;

public class UpdatesActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mUpdatesBroadcastReceiver;
    private BroadcastReceiver mTransitionBroadcastReceiver;


    @Override
    public Fragment getModuleFragment() {

        // A new fragment is created on every call, and refresh runs on it before it is returned.
        UpdatesFragment updatesFragment = UpdatesFragment.newInstance();

        refresh(updatesFragment);

        return updatesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers are removed here, pairing with their registration in onResume, so no
        // broadcast is handled while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdatesBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTransitionBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerUpdatesBroadcastReceivers();
    }

    public void registerUpdatesBroadcastReceivers(){
        // Only the "SINGLE_UPDATE_PAGE" action does anything; every other action registered by
        // UpdatesModule's filter is ignored.
        mUpdatesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                HashMap data = (HashMap) extras.get("data");
                String action = intent.getAction();
                switch (action) {
                    case "SINGLE_UPDATE_PAGE":
                        Intent singleUpdateIntent = new Intent(UpdatesActivity.this, SingleUpdateActivity.class);
                        // The received map is forwarded unchanged as the "data" extra of the
                        // single-update screen.
                        singleUpdateIntent.putExtra("data", data);
                        startActivity(singleUpdateIntent);
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdatesBroadcastReceiver, UpdatesModule.getBroadcastIntentFilter());

        // A fresh TransitionModuleReceiver is created on each resume and bound to this activity.
        mTransitionBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTransitionBroadcastReceiver, TransitionModule.getBroadcastIntentFilterNoSingleUpdatePage());
    }

}
