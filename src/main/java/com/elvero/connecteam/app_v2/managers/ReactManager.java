/*
 * Builds one React Native instance manager and caches it for the app, then restarts its JS context
 * or emits events into it. The manager's package list is the autolinked packages plus the app's
 * own native-module package and a CodePush package. getInstance creates the singleton lazily.
 * getReactInstanceManager must run before restart or sendEvent have any effect, because both
 * return silently while no manager exists.
 */
package com.elvero.connecteam.app_v2.managers;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.modules.AnalyticsModule;
import com.elvero.connecteam.app_v2.modules.AndroidNativeModule;
import com.elvero.connecteam.app_v2.modules.AppStructureModule;
import com.elvero.connecteam.app_v2.modules.BackModule;
import com.elvero.connecteam.app_v2.modules.CallerInfoModule;
import com.elvero.connecteam.app_v2.modules.ChatModule;
import com.elvero.connecteam.app_v2.modules.ConnecteamNativeModule;
import com.elvero.connecteam.app_v2.modules.FeatureFlagsModule;
import com.elvero.connecteam.app_v2.modules.GeoLocationModule;
import com.elvero.connecteam.app_v2.modules.IndexLoadModule;
import com.elvero.connecteam.app_v2.modules.LogoutModule;
import com.elvero.connecteam.app_v2.modules.NotificationTokenModule;
import com.elvero.connecteam.app_v2.modules.ReceiveSharingIntentModule;
import com.elvero.connecteam.app_v2.modules.RemindersModule;
import com.elvero.connecteam.app_v2.modules.RestartModule;
import com.elvero.connecteam.app_v2.modules.TelephonyManagerModule;
import com.elvero.connecteam.app_v2.modules.TimeClockModule;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.codepush.react.CodePush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactManager {
    /**
     * Built on the first getReactInstanceManager call and reused for the life of this singleton.
     */
    private ReactInstanceManager mReactInstanceManager;

    //region Singleton Pattern
    private static volatile ReactManager instance = null;

    //endregion


    private ReactManager() {
    }

    /**
     * Runs the empty init only once, inside the lock, when the instance is first created.
     */
    public static ReactManager getInstance() {
        //double checked locking - First check (without locking)
        if (instance == null) {
            synchronized (ReactManager.class) {
                //Check again (with locking) = only one thread can access it first
                if (instance == null) {
                    instance = new ReactManager();

                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    /**
     * The application argument only feeds setApplication; the package list and the context come
     * from ApplicationHolder. Once a manager is cached, later calls return it and ignore their
     * argument.
     */
    public ReactInstanceManager getReactInstanceManager(Application application) {
        if (mReactInstanceManager != null) {
            return mReactInstanceManager;
        }
        List<ReactPackage> packages = new PackageList(ApplicationHolder.getApplication()).getPackages();
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        // App packages are appended after the autolinked ones, so their modules join the same
        // bridge.
        packages.add(new ConnecteamReactPackage());
        // The CodePush deployment key is read from a string resource of the application context.
        packages.add(new CodePush(context.getString(R.string.CodePushDeploymentKey), context, false));

        // CodePush supplies the JS bundle file path, developer support is off, and the manager
        // starts in the BEFORE_CREATE lifecycle state until an activity drives it forward.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index.android")
                .setJSBundleFile(CodePush.getJSBundleFile())
                .addPackages(packages)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();

        return mReactInstanceManager;
    }

    /**
     * Does nothing when no manager has been built yet.
     */
    public void restart() {
        if (mReactInstanceManager == null) {
            return;
        }

        // The recreation is posted to the main looper, so it starts on the UI thread whichever
        // thread calls restart.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mReactInstanceManager.recreateReactContextInBackground();
                } catch (Exception e) {
                    // Any failure while recreating is logged and swallowed, so restart never
                    // throws to its caller.
                    Log.d("ReactManager:restart", e.toString());
                }
            }
        });
    }

    /**
     * Events are dropped without notice when there is no manager or no current React context, for
     * example before the first context exists. Otherwise JS listeners subscribed to sEventName
     * through the device event emitter receive params.
     */
    public void sendEvent(String sEventName, WritableMap params) {
        if (mReactInstanceManager == null) {
            return;
        }

        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(sEventName, params);
    }

    /**
     * Same delivery rules as the map variant, but with a plain string payload.
     */
    public void sendEvent(String sEventName, String sEventValue) {
        if (mReactInstanceManager == null) {
            return;
        }

        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }

        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(sEventName, sEventValue);
    }

    /**
     * Contributes no view managers and eighteen native modules, each constructed with the same
     * ReactApplicationContext the bridge passes in.
     */
    public static class ConnecteamReactPackage implements ReactPackage {

        @Override
        public List<ViewManager> createViewManagers(
                ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(
                ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new TelephonyManagerModule(reactContext));
            modules.add(new TransitionModule(reactContext));
            modules.add(new LogoutModule(reactContext));
            modules.add(new BackModule(reactContext));
            modules.add(new ChatModule(reactContext));
            modules.add(new RestartModule(reactContext));
            modules.add(new AnalyticsModule(reactContext));
            modules.add(new AndroidNativeModule(reactContext));
            modules.add(new TimeClockModule(reactContext));
            modules.add(new IndexLoadModule(reactContext));
            modules.add(new RemindersModule(reactContext));
            modules.add(new AppStructureModule(reactContext));
            modules.add(new FeatureFlagsModule(reactContext));
            modules.add(new GeoLocationModule(reactContext));
            modules.add(new NotificationTokenModule(reactContext));
            modules.add(new ReceiveSharingIntentModule(reactContext));
            modules.add(new CallerInfoModule(reactContext));
            modules.add(new ConnecteamNativeModule(reactContext));

            return modules;
        }

    }
}
