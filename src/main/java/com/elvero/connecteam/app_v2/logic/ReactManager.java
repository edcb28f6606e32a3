/*
 * Owns the app's single React Native instance manager and is the path for sending events from Java
 * to JavaScript. getReactInstanceManager builds the manager on its first call with the autolinked
 * packages, the app's own native modules and CodePush. restart recreates the manager's React
 * context, and the sendEvent overloads emit through the current context. All of them share
 * mReactInstanceManager, so restart and sendEvent do nothing until getReactInstanceManager has
 * run.
 */
package com.elvero.connecteam.app_v2.logic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.modules.AdminTransitionModule;
import com.elvero.connecteam.app_v2.modules.AdminUpdatesModule;
import com.elvero.connecteam.app_v2.modules.AdminUsersModule;
import com.elvero.connecteam.app_v2.modules.AnalyticsModule;
import com.elvero.connecteam.app_v2.modules.AndroidNativeModule;
import com.elvero.connecteam.app_v2.modules.AppStructureModule;
import com.elvero.connecteam.app_v2.modules.BackModule;
import com.elvero.connecteam.app_v2.modules.CallerInfoModule;
import com.elvero.connecteam.app_v2.modules.ConnecteamNativeModule;
import com.elvero.connecteam.app_v2.modules.FeatureFlagsModule;
import com.elvero.connecteam.app_v2.modules.NotificationTokenModule;
import com.elvero.connecteam.app_v2.modules.ReceiveSharingIntentModule;
import com.elvero.connecteam.app_v2.modules.ChatModule;
import com.elvero.connecteam.app_v2.modules.CustomizeModule;
import com.elvero.connecteam.app_v2.modules.DirectoryModule;
import com.elvero.connecteam.app_v2.modules.FencesModule;
import com.elvero.connecteam.app_v2.modules.GeoLocationModule;
import com.elvero.connecteam.app_v2.modules.IndexLoadModule;
import com.elvero.connecteam.app_v2.modules.KioskModule;
import com.elvero.connecteam.app_v2.modules.LogoutModule;
import com.elvero.connecteam.app_v2.modules.ProfileTransitionModule;
import com.elvero.connecteam.app_v2.modules.RemindersModule;
import com.elvero.connecteam.app_v2.modules.RestartModule;
import com.elvero.connecteam.app_v2.modules.ShiftScheduleModule;
import com.elvero.connecteam.app_v2.modules.SignupModule;
import com.elvero.connecteam.app_v2.modules.TelephonyManagerModule;
import com.elvero.connecteam.app_v2.modules.TimeClockModule;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.modules.UpdatesModule;
import com.elvero.connecteam.app_v2.modules.WorkflowModule;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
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

public class ReactManager
{
    private volatile static ReactManager instance;

    //region data fields

    private ReactInstanceManager mReactInstanceManager;

    //endregion data fields

    //region Initialization

    private ReactManager()
    {
    }

    /**
     * Lazy singleton with double-checked locking; init is empty, so the instance is usable as soon
     * as it exists.
     */
    public static ReactManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ReactManager.class)
            {
                if (instance == null)
                {
                    instance = new ReactManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init()
    {

    }
    //endregion Initialization

    //region methods

    public ReactInstanceManager getReactInstanceManager(Application application)
    {
        // Built once; later calls return the same manager and ignore the application argument.
        if (mReactInstanceManager == null)
        {
            // The package list and context come from ApplicationHolder, not from the argument, so
            // ApplicationHolder must already hold the application.
            List<ReactPackage> packages = new PackageList(ApplicationHolder.getApplication()).getPackages();
            Context context = ApplicationHolder.getApplication().getApplicationContext();

            // Packages that cannot be autolinked are added manually here
            packages.add(new ReactManager.ConnecteamReactPackage());
            // The deployment key is read from string resources; the false flag is CodePush's
            // debug-mode argument.
            packages.add(new CodePush(context.getString(R.string.CodePushDeploymentKey), context, false));

            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
            builder.setApplication(application);
            builder.setBundleAssetName("index.android.bundle");
            builder.setJSMainModulePath("index.android");
            // CodePush decides the bundle path here, so an update it has installed can be loaded
            // instead of the asset named above.
            builder.setJSBundleFile(CodePush.getJSBundleFile());
            builder.addPackages(packages);
            // Developer support is off, so no build, development ones included, loads JavaScript
            // from a development server.
            builder.setUseDeveloperSupport(false);
            // The manager starts in the state before any host activity is created.
            builder.setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
            mReactInstanceManager = builder.build();
        }

        return mReactInstanceManager;
    }

    public void restart()
    {
        // Before the manager exists there is no context to recreate, so the call is ignored.
        if (mReactInstanceManager == null)
        {
            return;
        }

        // Posted to the main looper because React Native requires context recreation on the UI
        // thread, while callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mReactInstanceManager.recreateReactContextInBackground();
                }
                catch (Exception ex)
                {
                    // Failures are logged at debug level and swallowed; the caller is not told.
                    Log.d("ReactManager:restart", ex.toString());
                }
            }
        });
    }

    /**
     * Events sent before the instance manager and its React context exist are dropped, not queued.
     */
    public void sendEvent(String name, WritableMap data)
    {
        ReactContext currentContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
        if(currentContext == null)
        {
            return;
        }
        // JavaScript listeners registered for this name receive the map as the event payload.
        currentContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, data);

    }

    /**
     * Emits the event with a null payload. Such events are dropped as above.
     */
    public void sendEvent(String name)
    {
        ReactContext currentContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
        if(currentContext == null)
        {
            return;
        }
        currentContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, null);

    }

    /**
     * String payload variant. Such events are dropped as above.
     */
    public void sendEvent(String name, String data)
    {
        ReactContext currentContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
        if(currentContext == null)
        {
            return;
        }
        currentContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, data);

    }

    //endregion methods

    //region nested classes
    public static class ConnecteamReactPackage implements ReactPackage
    {

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
        {
            // This package adds no native views, only modules.
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
        {
            // A fresh set of module instances is built each time React creates a context,
            // including after restart, so each set belongs to one React context.
            List<NativeModule> modules= new ArrayList<>();
            modules.add(new TelephonyManagerModule(reactContext));
            modules.add(new TransitionModule(reactContext));
            modules.add(new AdminTransitionModule(reactContext));
            modules.add(new AdminUsersModule(reactContext));
            modules.add(new LogoutModule(reactContext));
            modules.add(new DirectoryModule(reactContext));
            modules.add(new ShiftScheduleModule(reactContext));
            modules.add(new BackModule(reactContext));
            modules.add(new ChatModule(reactContext));
            modules.add(new SignupModule(reactContext));
            modules.add(new RestartModule(reactContext));
            modules.add(new ProfileTransitionModule(reactContext));
            modules.add(new AnalyticsModule(reactContext));
            modules.add(new UpdatesModule(reactContext));
            modules.add(new AdminUpdatesModule(reactContext));
            modules.add(new AndroidNativeModule(reactContext));
            modules.add(new TimeClockModule(reactContext));
            modules.add(new WorkflowModule(reactContext));
            modules.add(new CustomizeModule(reactContext));
            modules.add(new IndexLoadModule(reactContext));
            modules.add(new FencesModule(reactContext));
            modules.add(new KioskModule(reactContext));
            modules.add(new RemindersModule(reactContext));
            modules.add(new AppStructureModule(reactContext));
            modules.add(new GeoLocationModule(reactContext));
            modules.add(new CallerInfoModule(reactContext));
            modules.add(new ConnecteamNativeModule(reactContext));
            modules.add(new FeatureFlagsModule(reactContext));
            modules.add(new NotificationTokenModule(reactContext));
            modules.add(new ReceiveSharingIntentModule(reactContext));

            return modules;
        }
    }

    //endregion nested classes
}
