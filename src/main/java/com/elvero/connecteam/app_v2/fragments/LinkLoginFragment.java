/*
 * React Native "LinkLoginView" screen. Its launch options carry a login token URL along with the
 * theme server URL, the logo and the device id.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

public class LinkLoginFragment extends ReactBaseFragment {
    @Override
    protected String getModuleName() {
        return "LinkLoginView";
    }

    @Override
    protected Bundle getLaunchOptions() {
        // The token URL travels under the "title" argument key set by newInstance, and is null
        // when there are no arguments.
        String loginTokenUrlString = getArguments() != null ? getArguments().getString("title") : null;

        // A fresh bundle, so unlike the base class it includes no AppData components and no page
        // data.
        Bundle bundle = new Bundle();
        bundle.putSerializable("serverUrl", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("logo", ThemeDataSourceManager.getInstance(getActivity()).themeLogoUrl(getActivity()));
        bundle.putSerializable("loginTokenUrlString", loginTokenUrlString);
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        return bundle;
    }

    public static LinkLoginFragment newInstance(String loginTokenUrlString) {
        LinkLoginFragment fragment = new LinkLoginFragment();
        Bundle args = new Bundle();
        args.putString("title", loginTokenUrlString);

        fragment.setArguments(args);
        return fragment;
    }
}
