/*
 * Hosts the root React screen and routes deep links, share intents and notification taps to it.
 * getData reads the serialized data extra into mData, and getModuleFragment builds AppRootFragment
 * from it and keeps a reference for later updates. handleDeepLinking processes each intent once:
 * the first pass runs from onCreate, and onNewIntent marks newer intents so onResume picks them up
 * after setIntent. The transition receiver is registered in onResume and unregistered in onPause,
 * so it listens only while the activity is in the foreground.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.connecteam.app_v2.fragments.AppRootFragment;
import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.managers.ReceiveSharingIntentHelper;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;

import java.util.HashMap;

public class AppRootActivity extends ReactNativeNavigationActivity {
    private BroadcastReceiver mNavigationBroadcastReceiver;
    private ReactBaseFragment appRootFragment;

    @Override
    public HashMap<String, Object> getData() {
        // Without a data extra, the previously held mData is returned unchanged, and it may be
        // null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("data") != null)
            mData = (HashMap<String, Object>) getIntent().getExtras().getSerializable("data");
        return mData;
    }

    @Override
    public Fragment getModuleFragment() {
        // The fragment is kept so handleDeepLinking can push new page data into it.
        appRootFragment = AppRootFragment.newInstance(getData());
        return appRootFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesDataManager.Initialize(this);
        MyFirebaseMessagingService.sendTokenIfNotSent(this);
        handleDeepLinking(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // we want to process it inside onResume
        intent.putExtra("extra.intent.reprocess.on.resume", true);
        // setIntent makes getIntent return this intent, which onResume then hands to
        // handleDeepLinking.
        setIntent(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume, matching the single unregister in onPause.
        registerBroadcastReceiver();
        handleDeepLinking(getIntent(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    private void registerBroadcastReceiver() {
        registerNavigationBroadCastReceiver();
    }

    public void registerNavigationBroadCastReceiver() {
        mNavigationBroadcastReceiver = new TransitionModuleReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    private void handleDeepLinking(Intent intent, boolean isResume) {
        // The flag defaults to true, so an intent that was never marked, such as the launch
        // intent, is processed once. Clearing it afterwards stops later resumes from handling the
        // same intent again.
        if (intent != null && intent.getBooleanExtra("extra.intent.reprocess.on.resume", true)) {
            new BaseNotificationsManager().handleIntentExtras(this, intent);
            intent.putExtra("extra.intent.reprocess.on.resume", false);

            Bundle launchParams = intent.getExtras();
            // Without the fragment reference nothing is routed, even though the flag has already
            // been cleared.
            if (launchParams != null && appRootFragment != null) {
                Log.d("AppRootActivity", "handleDeepLinking:" + launchParams);
                // Routing order is serialized deep-link data first, then a share intent, then a
                // notification payload string.
                if (launchParams.getSerializable("data") != null) {
                    // pass the deep link data to the fragment
                    mData = (HashMap<String, Object>) getIntent().getExtras().getSerializable("data");
                    appRootFragment.setPageData(mData);
                    appRootFragment.onNewIntent();
                } else if (ReceiveSharingIntentHelper.hasSendIntent(intent)) {
                    appRootFragment.onNewIntent();
                } else {
                    String payloadStringInfo = (String) launchParams.get("notification-payload");
                    if (!TextUtils.isEmpty(payloadStringInfo)) {
                        // Only the call from onResume notifies React Native. In either case the
                        // payload extra is removed, so it is not delivered twice.
                        if (isResume) {
                            Log.d("AppRootActivity", "handleDeepLinking: notifyRN: " + payloadStringInfo);
                            BaseNotificationsManager.notifyReactNativeOnPushMessageClick(payloadStringInfo);
                        }
                        intent.removeExtra("notification-payload");
                    }
                }
            }
       }
    }
}
