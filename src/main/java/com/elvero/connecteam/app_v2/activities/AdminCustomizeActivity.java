/*
 * Hosts the admin customize screen, whose first fragment is built from the launch data. While
 * resumed, it listens on the CustomizeModule broadcast filter and opens AdminWorkflowActivity for
 * the workflow main page action, passing the broadcast's "data" map along.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.admin_customize.AdminCustomizeMainFragment;
import com.elvero.connecteam.app_v2.modules.CustomizeModule;

import java.util.HashMap;

public class AdminCustomizeActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminCustomizeMainFragment.newInstance(getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver exists only after the first onResume, so this null check covers a pause
        // that comes before any registration.
        if (mBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWorkflowBroadCastReceiver();
    }

    /**
     * A new receiver is created on every resume and replaces the previous one in the field.
     */
    public void registerWorkflowBroadCastReceiver(){
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();

                switch (action) {
                    // This is the only action handled. It starts AdminWorkflowActivity and
                    // forwards the broadcast's "data" map unchanged, and every other action is
                    // ignored.
                    case "WORKFLOW_ADMIN_MAIN_PAGE": // WORKFLOW_ADMIN_MAIN_PAGE
                    {
                        Intent newIntent = new Intent(AdminCustomizeActivity.this, AdminWorkflowActivity.class);
                        newIntent.putExtra("data", args);
                        startActivity(newIntent);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mBroadcastReceiver),
                CustomizeModule.getBroadcastIntentFilter()
        );
    }
}
