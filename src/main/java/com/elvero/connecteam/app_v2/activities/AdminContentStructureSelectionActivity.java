/*
 * Hosts the admin content-structure selection screen and routes onward navigation from it. On
 * creation, a launch map holding a "deepLink" map is forwarded at once: a shift schedule action
 * name sends it to AdminShiftScheduleActivity, and any other action, or none, sends it to
 * AdminTimeclockActivity. While the screen is resumed, a local broadcast receiver on the
 * AdminTransitionModule filter turns action strings into navigation. Four of its actions open
 * other admin activities, and the chat action adds a fragment here. The receiver is created in
 * onResume and removed in onPause, so broadcasts only act while this screen is in the foreground.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.fragments.ChatRootViewFragment;
import com.elvero.connecteam.app_v2.fragments.admin.AdminContentStructureSelectionFragment;
import com.elvero.connecteam.app_v2.modules.AdminTransitionModule;

import java.util.HashMap;
import java.util.Locale;

public class AdminContentStructureSelectionActivity extends ReactNativeNavigationActivity {

    private BroadcastReceiver mAdminBroadcastReceiver;

    @Override
    public Fragment getModuleFragment() {
        // The new fragment is passed to the base class's refresh before it is returned for
        // hosting.
        AdminContentStructureSelectionFragment fragment = AdminContentStructureSelectionFragment.newInstance();
        refresh(fragment);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> data = getData();
        // Only a "deepLink" value that is a HashMap triggers a redirect. A missing key, or a value
        // of another type, leaves this screen showing with no activity started.
        if (data != null && data.containsKey("deepLink")) {
            Object deepLinkValue = data.get("deepLink");
            if (deepLinkValue instanceof HashMap) {
                HashMap deepLink = (HashMap) deepLinkValue;
                Log.d("AdminCSSActivity","onCreate: deepLink: " + deepLink);
                String action = (String) deepLink.get("action");
                // An empty or missing action skips the scheduler lookup and falls through to the
                // time clock launch below. For example, "ADMIN_SHIFT_MAIN_PAGE" goes to the
                // scheduler, while "foo" or "" goes to the time clock.
                if (!TextUtils.isEmpty(action)){
                    // The action is upper-cased, whatever the device's locale, before an exact
                    // name lookup, so "admin_shift_main_page" matches ADMIN_SHIFT_MAIN_PAGE.
                    // Unknown names return null.
                    AdminShiftScheduleActivity.ShiftScheduleAdminAction shiftScheduleAction = AdminShiftScheduleActivity.iterationFindByName(action.toUpperCase(Locale.ROOT));
                    Log.d("AdminCSSActivity","shiftScheduleAction:" + shiftScheduleAction);
                    if (shiftScheduleAction != null) {
                        performAdminSchedulerDeepLink(data);
                        // Returning here ensures a scheduler deep link starts only the shift
                        // schedule activity and never the time clock one as well.
                        return;
                    }
                }
                launchTimeClockActivity(data);
            }
        }

    }

    /**
     * The deep link's contentId and courseId are copied into the outer map as objectId and
     * courseId, but only when both keys exist, and both values are read as Integer. For example,
     * {courseId: 7, contentId: 42} adds courseId=7 and objectId=42. The map is changed in place,
     * and the same map is then sent as the "data" extra.
     */
    private void performAdminSchedulerDeepLink(HashMap map) {
        if (map.containsKey("deepLink")) {
            HashMap<String, Object> deepLink = (HashMap<String, Object>) map.get("deepLink");

            if (deepLink.containsKey("courseId") && deepLink.containsKey("contentId")) {
                int activityId = (Integer) deepLink.get("contentId");
                int courseId = (Integer) deepLink.get("courseId");

                map.put("courseId", courseId);
                map.put("objectId", activityId);
            }
        }
        launchShiftScheduleActivity(map);
    }

    /**
     * The whole map goes as the "data" extra, with the page set to "ADMIN_SINGLE_TIME_CLOCK".
     */
    private void launchTimeClockActivity(HashMap data) {
        Intent newIntent = new Intent(AdminContentStructureSelectionActivity.this, AdminTimeclockActivity.class);
        newIntent.putExtra("data", data);
        newIntent.putExtra("page", "ADMIN_SINGLE_TIME_CLOCK");
        startActivity(newIntent);
    }

    /**
     * The page value "ADMIN_SINGLE_SCHEDULER" is what AdminShiftScheduleActivity.getModuleFragment
     * checks before it shows the scheduler fragment. Any other page value would show its
     * content-structure selection fragment instead.
     */
    private void launchShiftScheduleActivity(HashMap map) {

        Intent newIntent = new Intent(AdminContentStructureSelectionActivity.this, AdminShiftScheduleActivity.class);
        newIntent.putExtra("data", map);
        newIntent.putExtra("page", "ADMIN_SINGLE_SCHEDULER");
        startActivity(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on every resume, which pairs with the unregister call in
        // onPause.
        registerAdminBroadCastReceiver();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdminBroadcastReceiver);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * Each call builds a new receiver and overwrites the field, so onPause always unregisters the
     * most recently registered one.
     */
    public void registerAdminBroadCastReceiver() {
        mAdminBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while the activity is finishing are dropped, so no new
                // screen is opened from a closing one.
                if(isFinishing()) return;

                HashMap args = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();

                // The action is mapped in two steps, first from string to case number and then
                // from number to navigation. An action that is not listed keeps the value -1, and
                // the second switch then does nothing.
                int navigationCase = -1;

                switch (action) {
                    case "ADMIN_SINGLE_TIME_CLOCK":
                        navigationCase = 0;
                        break;
                    case "ADMIN_SINGLE_SCHEDULER":
                        navigationCase = 1;
                        break;
                    case "WORKFLOW_ADMIN_MAIN_PAGE":
                        navigationCase = 2;
                        break;
                    case "CUSTOMIZE_ADMIN_MAIN_PAGE":
                        navigationCase = 3;
                        break;
                    case "CHAT_NAVIGATION_PAGE":
                        navigationCase = 4;
                        break;
                }
                switch (navigationCase) {
                    case 0: // ADMIN_SINGLE_TIME_CLOCK
                        launchTimeClockActivity(args);
                        break;
                    case 1: // ADMIN_SINGLE_SCHEDULER
                        launchShiftScheduleActivity(args);
                        break;
                    case 2: // WORKFLOW_ADMIN_MAIN_PAGE

                        Intent newIntent = new Intent(AdminContentStructureSelectionActivity.this, AdminWorkflowActivity.class);
                        newIntent.putExtra("data", args);
                        startActivity(newIntent);
                        break;
                    case 3: // CUSTOMIZE_ADMIN_MAIN_PAGE

                        Intent customizeIntent = new Intent(AdminContentStructureSelectionActivity.this, AdminCustomizeActivity.class);
                        customizeIntent.putExtra("data", args);
                        startActivity(customizeIntent);
                        break;
                    case 4: // CHAT_NAVIGATION_PAGE
                    {
                        // Chat is the only case that stays inside this activity: the fragment is
                        // added and then refreshed, while every other case starts a new activity.
                        ChatRootViewFragment fragment = ChatRootViewFragment.newInstance(args);
                        addFragment(fragment);
                        refresh(fragment);
                        break;
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver((mAdminBroadcastReceiver),
                AdminTransitionModule.getBroadcastIntentFilter()
        );
    }

}
