/*
 * Hosts the admin time clock screen, starting from a time clock fragment built from the launch
 * data. While resumed, a receiver on the TimeClockModule filter handles two actions. The time
 * clock action pushes a time clock fragment only when no fragment is stacked yet. The chat action
 * adds a tagged chat fragment. The receiver is registered in onResume and unregistered in onPause.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.ChatRootViewFragment;
import com.elvero.connecteam.app_v2.fragments.admin_timeclock.AdminTimeClockFragment;
import com.elvero.connecteam.app_v2.modules.TimeClockModule;

import java.util.HashMap;

public class AdminTimeclockActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        return AdminTimeClockFragment.newInstance(getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is null until the first onResume, so a pause before then skips
        // unregistering.
        if (mAdminBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAdminBroadCastReceiver();
    }

    private void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();

                int navigationCase = -1;

                switch (action) {
                    case "ADMIN_SINGLE_TIME_CLOCK":
                        navigationCase = 0;
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        navigationCase = 1;
                        break;
                    default:
                        break;
                }
                switch (navigationCase) {
                    case 0: // ADMIN_SINGLE_TIME_CLOCK
                    {
                        // If one or more fragments are already on the stack, the broadcast is
                        // ignored. This keeps repeated time clock broadcasts from pushing a second
                        // copy on top of the first.
                        if (getCurrentStackFragmentCount() >= 1) {
                            return;
                        }
                        Fragment fragment = AdminTimeClockFragment.newInstance(args);
                        pushFragment(fragment);
                    }
                    break;
                    case 1: // CHAT_NAVIGATION_PAGE
                    {
                        Fragment fragment = ChatRootViewFragment.newInstance(args);
                        // The chat fragment is added under the tag "CHAT_FRAGMENT_TAG", unlike the
                        // chat fragments in the other admin activities, which are added without a
                        // tag.
                        addFragment(fragment, "CHAT_FRAGMENT_TAG");
                    }
                    break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminBroadcastReceiver),
                TimeClockModule.getBroadcastIntentFilter()
        );
    }

}
