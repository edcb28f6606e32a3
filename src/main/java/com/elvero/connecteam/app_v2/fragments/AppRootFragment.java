/*
 * Root React Native screen, module "RootView". Its launch options combine the AppData components
 * bundle with theme, device, login and timing values. Page data given at creation is added once,
 * under data.pushContent, and only when it carries an "lpid" key.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;
import android.util.Log;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.utils.TimeUtils;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.HashMap;

public class AppRootFragment extends ReactBaseFragment {
    private static final String TAG = "RootView";

    /**
     * Holds the very map passed to newInstance or setPageData, not a copy, so clearing it also
     * empties the caller's map.
     */
    private HashMap<String, Object> mPageData;

    @Override
    protected String getModuleName() {
        return "RootView";
    }

    @Override
    protected Bundle getLaunchOptions() {
        // With no AppData, the React app is started with null launch options.
        if (AppData.get() == null) {
            Log.d(TAG, "getLaunchOptions: AppData null");
            return null;
        }

        boolean isDevelopment = getResources().getBoolean(R.bool.is_development);
        Bundle bundle = AppData.get().getComponentsWithPushContentDataBundle(getActivity());
        ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(getActivity());

        bundle.putSerializable("isDevelopment", isDevelopment);
        bundle.putSerializable("appDisplayName", themeManager.themeAppName(getActivity()));
        bundle.putSerializable("company", themeManager.themeClientName(getActivity()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        bundle.putSerializable("locale", themeManager.themeLocale(getActivity()));
        bundle.putSerializable("loggedIn", LoginManager.getInstance().isUserLoggedin());
        bundle.putSerializable("logo", themeManager.themeLogoUrl(getActivity()));
        bundle.putSerializable("compiledServerName", themeManager.compiledServerName(getActivity()));
        bundle.putSerializable("appStartedAt", TimeUtils.getAppStartedAt());
        bundle.putSerializable("reactStartedLoadingAt", TimeUtils.getReactStartedLoadingAt());

        // Kiosk, one-app-for-all and the theme server URL are sent only in non-development builds.
        // Development builds get a fixed server URL and no kiosk or one-app-for-all keys.
        if (!isDevelopment) {
            bundle.putSerializable("isKiosk", themeManager.isKiosk(getContext()));
            bundle.putSerializable("serverUrl", themeManager.themeServerUrl(getActivity()));
            bundle.putSerializable("isOneAppForAll", themeManager.isOneAppForAll(getContext()));
        } else {
            bundle.putSerializable("serverUrl", "https://app.example");
        }

        // getPageData clears its store, so a later build of launch options, such as from
        // onNewIntent, sees null unless setPageData supplied new data. Page data without "lpid" is
        // consumed here and dropped.
        HashMap<String, Object> pageData = getPageData();
        if (pageData != null && pageData.containsKey("lpid")) {
            Bundle pushContentBundle = new Bundle();
            pushContentBundle.putBundle("pushContent", Utils.convertHashMapToBundle(pageData));
            bundle.putBundle("data", pushContentBundle);
        }

        Log.d(TAG, "getLaunchOptions: " + bundle);
        return bundle;
    }

    // Page data is handed out once, then cleared
    @Override
    public HashMap<String, Object> getPageData() {
        // Null and empty maps both return null, so every call after the first gives null.
        if (mPageData == null || mPageData.isEmpty()) {
            return null;
        }

        // The copy is what the caller gets, and the stored map is then cleared in place.
        HashMap<String, Object> pageData = new HashMap<>(mPageData);
        mPageData.clear();

        return pageData;
    }

    @Override
    public void setPageData(HashMap<String, Object> pageData) {
        mPageData = pageData;
    }

    public static AppRootFragment newInstance(HashMap<String, Object> pageData) {
        AppRootFragment f = new AppRootFragment();
        Bundle args = new Bundle();
        // The arguments are an empty bundle, so the page data lives only in the field and is not
        // kept in the arguments.
        f.setArguments(args);
        f.mPageData = pageData;
        return f;
    }
}
