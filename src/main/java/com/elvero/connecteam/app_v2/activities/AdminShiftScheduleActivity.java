/*
 * Hosts the admin shift schedule flow. The launch "page" extra chooses whether it opens the
 * scheduler fragment or a content-structure selection fragment. It also provides the name lookup
 * that AdminContentStructureSelectionActivity uses to detect scheduler deep links. While resumed,
 * a receiver on the ShiftScheduleModule filter pushes the scheduler, or adds directory-user or
 * chat fragments, according to the broadcast action.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.ChatRootViewFragment;
import com.elvero.connecteam.app_v2.fragments.DirectoryUserPageFragment;
import com.elvero.connecteam.app_v2.fragments.admin.AdminContentStructureSelectionFragment;
import com.elvero.connecteam.app_v2.fragments.admin_shiftschedule.AdminShiftScheduleFragment;
import com.elvero.connecteam.app_v2.modules.ShiftScheduleModule;

import java.util.HashMap;

public class AdminShiftScheduleActivity extends ReactNativeNavigationActivity {

    /**
     * These are the deep-link action names that count as scheduler actions, matched by exact
     * constant name.
     */
    public enum ShiftScheduleAdminAction {
        ADMIN_SHIFT_ACTIVITY_PAGE,
        ADMIN_SHIFT_MAIN_PAGE,
    }

    /**
     * Scans the constants in order and returns the first whose name equals the argument exactly,
     * with case counting. It returns null when none match. The name must be non-null, and the
     * content-structure caller upper-cases it first.
     */
    public static ShiftScheduleAdminAction iterationFindByName(String name) {
        for (ShiftScheduleAdminAction action : ShiftScheduleAdminAction.values()) {
            if (name.equals(action.name())) {
                return action;
            }
        }
        return null;
    }

    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {

        if (getIntent().hasExtra("page")) {
            String page = getIntent().getExtras().getString("page");
            // Only the page "ADMIN_SINGLE_SCHEDULER" selects the scheduler fragment. A missing,
            // empty or different page falls through to the content-structure selection fragment,
            // which receives the same data.
            if (!TextUtils.isEmpty(page) && page.equals("ADMIN_SINGLE_SCHEDULER")) {
                return AdminShiftScheduleFragment.newInstance(getData());
            }
        }

        return AdminContentStructureSelectionFragment.newInstance(getData());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is null until the first onResume, so it is only unregistered once it has
        // been registered.
        if (mAdminBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerAdminBroadCastReceiver();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    private void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();
                // A null or empty action stops here, before the string switch below runs.
                if (TextUtils.isEmpty(action)) return;

                int navigationCase = -1;

                switch (action) {
                    case "ADMIN_SINGLE_SCHEDULER":
                        navigationCase = 0;
                        break;
                    case "DIRECTORY_USER_PAGE":
                        navigationCase = 1;
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        navigationCase = 2;
                        break;
                    default:
                        break;
                }
                switch (navigationCase) {
                    case 0: // ADMIN_SINGLE_SCHEDULER
                    {
                        // The scheduler is pushed only when the fragment stack is empty. With one
                        // or more fragments already stacked, the broadcast is ignored, so this
                        // path can add at most one scheduler fragment.
                        if (getCurrentStackFragmentCount() >= 1) {
                            return;
                        }
                        Fragment fragment = AdminShiftScheduleFragment.newInstance(args);
                        pushFragment(fragment);
                    }
                    break;
                    case 1: // DIRECTORY_USER_PAGE
                    {
                        // The directory page is added with addFragment, without the stack-count
                        // check used for the scheduler, so repeated broadcasts can each add one.
                        Fragment fragment = DirectoryUserPageFragment.newInstance(args);
                        addFragment(fragment);
                    }
                    break;
                    case 2: // CHAT_NAVIGATION_PAGE
                    {
                        // The chat page is also added with no stack-count check.
                        Fragment fragment = ChatRootViewFragment.newInstance(args);
                        addFragment(fragment);
                    }
                    break;

                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminBroadcastReceiver),
                ShiftScheduleModule.getBroadcastIntentFilter()
        );
    }


}
