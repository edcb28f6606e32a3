/*
 * Hosts the admin update composer screen. While resumed, it listens on the AdminUpdatesModule
 * broadcast filter for the action that returns to the updates main page. That action closes this
 * activity and, when the broadcast data sets "refresh" to true, sends the "refreshAdminUpdateData"
 * event through ReactManager. Other actions on the same filter, such as the composer page action,
 * are ignored here.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.AdminUpdateComposerFragment;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.modules.AdminUpdatesModule;

import java.util.HashMap;

public class AdminUpdateComposerActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminUpdateComposerBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminUpdateComposerFragment.newInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminUpdateComposerBroadcastReceiver);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed in onPause, so it only reacts
        // while the composer is in the foreground.
        registerAdminUpdatesBroadcastReceiver();

    }

    public void registerAdminUpdatesBroadcastReceiver() {
        mAdminUpdateComposerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();

                int navigationCase = -1;

                switch (action) {
                    case "ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN":
                        navigationCase = 0;
                        break;
                    default:
                        break;
                }

                switch (navigationCase) {
                    case 0:  // ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN
                        // Calling finish() does not stop this method, so the refresh event below
                        // is still sent after the close has been requested.
                        finish();
                        // The data must contain a "refresh" key. Only a value equal to Boolean
                        // true triggers the refresh event, and false, or any other value, skips
                        // it.
                        if (args.get("refresh").equals(true)) {
                            ReactManager.getInstance().sendEvent("refreshAdminUpdateData");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminUpdateComposerBroadcastReceiver),
                AdminUpdatesModule.getBroadcastIntentFilter()
        );
    }


}
