/*
 * Hosts the admin updates main screen on the deep-link-capable navigation base class, and its
 * fragment is refreshed before it is returned. While resumed, a receiver on the AdminUpdatesModule
 * filter opens AdminUpdateComposerActivity for the composer page action and passes the broadcast's
 * "data" map along. The composer listens on the same filter and closes itself when the action to
 * return to the main page arrives.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.AdminUpdatesFragment;
import com.elvero.connecteam.app_v2.modules.AdminUpdatesModule;

import java.util.HashMap;

public class AdminUpdatesActivity extends ReactNativeNavigationWithDeepLinkActivity {

    private BroadcastReceiver mAdminUpdatesBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        AdminUpdatesFragment fragment = AdminUpdatesFragment.newInstance();
        // The new fragment goes through the base class's refresh before being returned for
        // hosting.
        refresh(fragment);
        return fragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminUpdatesBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered again on each resume and removed in onPause, so it only
        // reacts while this screen is in the foreground.
        registerAdminUpdatesBroadcastReceiver();

    }

    public void registerAdminUpdatesBroadcastReceiver() {
        mAdminUpdatesBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();
                Intent newIntent;

                int navigationCase = -1;

                switch (action) {
                    case "ADMIN_UPDATES_COMPOSER_PAGE":
                        navigationCase = 0;
                        break;
                    default:
                        break;
                }

                switch (navigationCase) {
                    // This is the only handled case. It starts the composer activity and forwards
                    // the broadcast's "data" map as its "data" extra.
                    case 0: // ADMIN_UPDATES_COMPOSER_PAGE
                        newIntent = new Intent(AdminUpdatesActivity.this, AdminUpdateComposerActivity.class);
                        newIntent.putExtra("data", args);
                        startActivity(newIntent);
                        break;
                    default:
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminUpdatesBroadcastReceiver),
                AdminUpdatesModule.getBroadcastIntentFilter()
        );
    }
}
