package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

/**
 * Base of the screens shown before login. No AppData exists yet, so the launch options come from
 * the theme and the device only.
 */
public class SignupOrLoginBaseFragment extends ReactBaseFragment {

    @Override
    protected Bundle getLaunchOptions() {
        ThemeDataSourceManager themeManager = ThemeDataSourceManager.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putSerializable("serverUrl", themeManager.themeServerUrl(getActivity()));
        bundle.putSerializable("logo", themeManager.themeLogoUrl(getActivity()));
        bundle.putSerializable("company", themeManager.themeClientName(getActivity()));
        bundle.putSerializable("locale", themeManager.themeLocale(getActivity()));
        bundle.putSerializable("isKiosk", themeManager.isKiosk(getContext()));
        bundle.putSerializable("isOneAppForAll", themeManager.isOneAppForAll(getContext()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        return bundle;
    }
}
