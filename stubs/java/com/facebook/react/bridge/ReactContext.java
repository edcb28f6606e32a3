// Stand-in for React Native's ReactContext: the Android context of a running React instance. It
// holds the instance's native modules, the current host activity and its lifecycle listeners, and
// hands out the device event emitter. No JS engine runs behind it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_CREATE;
    private WeakReference<Activity> mCurrentActivity;
    private boolean mActive;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by ReactInstanceManager once it has created the modules of its packages: they become
     * this context's modules and are initialized.
     */
    public void initializeWithModules(Collection<? extends NativeModule> modules) {
        mNativeModules.addAll(modules);
        mActive = true;
        for (NativeModule module : modules) {
            module.initialize();
        }
    }

    /** Called by ReactInstanceManager when this instance is torn down. */
    public void destroy() {
        mActive = false;
        for (NativeModule module : mNativeModules) {
            module.invalidate();
        }
        mLifecycleEventListeners.clear();
        mCurrentActivity = null;
    }

    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    public boolean hasActiveReactInstance() {
        return mActive;
    }

    /** Only the device event emitter exists here. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface.isInstance(mEventEmitter)) {
            return jsInterface.cast(mEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return getNativeModule(nativeModuleInterface) != null;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    /** A listener added while the host is resumed is told so at once. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
        if (mActive && mLifecycleState == LifecycleState.RESUMED) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mLifecycleState = LifecycleState.RESUMED;
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    /** Runs the task on the main thread: now when already there, else posted. */
    public void runOnUiQueueThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
