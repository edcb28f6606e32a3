// Stand-in for React Native's ReactInstanceManager: owns one React instance. Here an instance is a
// ReactApplicationContext holding the native modules of every registered package; no JS engine
// runs, so the context is set up at once on the calling thread ("in background" in the names only),
// and the instance listeners are told as soon as it exists. The host activity's lifecycle calls
// are passed on to the context and its modules.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final CopyOnWriteArrayList<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private LifecycleState mLifecycleState;
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonHandler;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) {
            throw new IllegalStateException("createReactContextInBackground should only be called once; use recreateReactContextInBackground");
        }
        mHasStartedCreatingInitialContext = true;
        setupReactContext();
    }

    /** Tears the current instance down and builds a new one, with new module instances. */
    public void recreateReactContextInBackground() {
        if (!mHasStartedCreatingInitialContext) {
            throw new IllegalStateException("recreateReactContextInBackground needs createReactContextInBackground first");
        }
        tearDownReactContext();
        setupReactContext();
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        mDefaultBackButtonHandler = defaultBackButtonHandler;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        ReactContext context = mCurrentReactContext;
        if (context != null && mLifecycleState == LifecycleState.RESUMED) {
            context.onHostPause();
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mDefaultBackButtonHandler = null;
    }

    /** Ignored unless activity is the current host activity. */
    public void onHostPause(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostPause();
        }
    }

    public void onHostDestroy() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
            }
            if (mLifecycleState != LifecycleState.BEFORE_CREATE) {
                context.onHostDestroy();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
        mDefaultBackButtonHandler = null;
    }

    /** Ignored unless activity is the current host activity. */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    /**
     * JS is sent "hardwareBackPress"; as no JS here can take the press, the host's own back
     * behaviour (given to onHostResume) then runs.
     */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonHandler != null) {
            mDefaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        onHostDestroy();
        tearDownReactContext();
        mHasStartedCreatingInitialContext = false;
    }

    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // As in React Native, two modules may not register under one name.
                if (!names.add(module.getName())) {
                    throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
                }
                modules.add(module);
            }
        }
        context.initializeWithModules(modules);
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    private void tearDownReactContext() {
        ReactContext context = mCurrentReactContext;
        if (context == null) {
            return;
        }
        mCurrentReactContext = null;
        if (mLifecycleState == LifecycleState.RESUMED) {
            context.onHostPause();
        }
        context.destroy();
    }
}
