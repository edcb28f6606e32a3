/*
 * Each module call builds a new ReactApplicationContext and takes the named module from the app's
 * React package, so modules and contexts are not shared between calls. map and array turn the
 * single-quoted JSON literals of the tests into bridge values through Gson's lenient parsing.
 * JsPromise stands in for the JS promise and records how a module settled it.
 */
package com.elvero.connecteam.device;

import android.app.Activity;

import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Calls native modules as JS does: the modules come from the app's React package, the values
 * from JSON (every number a double, as in JS).
 */
final class DeviceJs {
    @SuppressWarnings("unchecked")
    static <T extends NativeModule> T module(String name, Activity hostActivity) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        if (hostActivity != null) {
            // Resuming the host makes the activity the context's current activity, for modules
            // that need a screen; without it they see none.
            context.onHostResume(hostActivity);
        }
        // Linear search by getName; the first module with that name wins, and a name that isn't
        // registered fails the test.
        for (NativeModule module : new ReactManager.ConnecteamReactPackage().createNativeModules(context)) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("No module " + name);
    }

    static <T extends NativeModule> T module(String name) {
        return module(name, null);
    }

    @SuppressWarnings("unchecked")
    static WritableNativeMap map(String json) {
        // Gson returns an untyped Map, hence the unchecked conversion; nested objects and arrays
        // become nested bridge maps and arrays.
        return Arguments.makeNativeMap(new Gson().fromJson(json, Map.class));
    }

    static WritableNativeArray array(String json) {
        return Arguments.makeNativeArray(new Gson().fromJson(json, List.class));
    }

    /**
     * Tests read the fields right after the call, which assumes the module settles synchronously.
     * A later resolve or reject overwrites the earlier one.
     */
    static class JsPromise implements Promise {
        /**
         * Null until resolve; errorCode stays null until reject, whose message and throwable are
         * dropped.
         */
        Object value;
        String errorCode;
        boolean settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            errorCode = code;
            settled = true;
        }
    }
}
