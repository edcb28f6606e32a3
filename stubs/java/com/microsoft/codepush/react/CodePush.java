// Stand-in for the CodePush React Native plug-in (over-the-air JS bundle updates). No update
// service is reachable here and no update is ever downloaded, so the bundle is always the one
// packaged in the app's assets; the package adds no native modules.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class CodePush implements ReactPackage {
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";

    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
    }

    /** Path of the JS bundle to load: the packaged "index.android.bundle" asset. */
    public static String getJSBundleFile() {
        return getJSBundleFile("index.android.bundle");
    }

    public static String getJSBundleFile(String assetsBundleFileName) {
        return ASSETS_BUNDLE_PREFIX + assetsBundleFileName;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
