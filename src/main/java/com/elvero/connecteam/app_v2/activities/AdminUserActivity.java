/*
 * Hosts the admin users screen, starting from a users list fragment that is refreshed before it is
 * shown. While resumed, a receiver on the AdminUsersModule filter handles three actions. It opens
 * a user-instance fragment when the stack is empty, updates the instance fragment that is
 * currently active, or adds a chat fragment. The receiver is created in onResume and removed in
 * onPause.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.ChatRootViewFragment;
import com.elvero.connecteam.app_v2.fragments.admin.AdminUsersFragment;
import com.elvero.connecteam.app_v2.fragments.admin.AdminUsersInstanceFragment;
import com.elvero.connecteam.app_v2.modules.AdminUsersModule;

import java.util.HashMap;

public class AdminUserActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;


    @Override
    public Fragment getModuleFragment() {
        AdminUsersFragment fragment = AdminUsersFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers a new receiver, and onPause unregisters it again.
        registerAdminBroadCastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    public void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();

                // Action strings are mapped to case numbers here. An action that is not listed
                // stays at -1 and is ignored by the second switch.
                int navigationCase = -1;
                switch (action) {
                    case "ADMIN_USERS_INSTANCE_PAGE":
                        navigationCase = 0;
                        break;
                    case "ADMIN_USERS_INSTANCE_PAGE_UPDATE":
                        navigationCase = 1;
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        navigationCase = 2;
                        break;
                    default:
                        break;
                }
                switch (navigationCase) {
                    case 0: // ADMIN_USERS_INSTANCE_PAGE
                    {
                        // The instance page opens only when the fragment stack is empty. A
                        // broadcast that arrives while any fragment is stacked is dropped, so at
                        // most one instance fragment is opened this way.
                        if (getCurrentStackFragmentCount() >= 1) {
                            return;
                        }
                        // The instance fragment is added and then refreshed, the same order used
                        // for the list fragment in getModuleFragment.
                        AdminUsersInstanceFragment fragment = AdminUsersInstanceFragment.newInstance(args);
                        addFragment(fragment);
                        refresh(fragment);
                    }
                    break;
                    case 1: // ADMIN_USERS_INSTANCE_PAGE_UPDATE
                    {
                        // The update action does not create a fragment. It reuses the active
                        // fragment and applies the new arguments only if that fragment is an
                        // AdminUsersInstanceFragment. When another fragment is active, or none is,
                        // nothing changes.
                        Fragment activeFragment = getCurrentActiveFragment();

                        if (activeFragment instanceof AdminUsersInstanceFragment) {
                            AdminUsersInstanceFragment fragment = (AdminUsersInstanceFragment) activeFragment;
                            // New arguments are set first and the fragment is refreshed after, so
                            // the refresh works with the updated data.
                            fragment.updateArguments(args);
                            refresh(fragment);
                        }
                    }
                    break;
                    case 2: // CHAT_NAVIGATION_PAGE
                    {
                        // A new chat fragment is added and refreshed each time, with no
                        // stack-count check.
                        ChatRootViewFragment fragment = ChatRootViewFragment.newInstance(args);
                        addFragment(fragment);
                        refresh(fragment);
                    }
                    break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminBroadcastReceiver),
                AdminUsersModule.getBroadcastIntentFilter()
        );
    }
}
