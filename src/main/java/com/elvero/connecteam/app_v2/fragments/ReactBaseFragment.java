/*
 * Fragment that hosts one React Native module in a ReactRootView, using the app-wide
 * ReactInstanceManager from ReactManager. Subclasses choose the module name, the launch options
 * and the page data. onCreateView starts the module with those options, and onDestroyView unmounts
 * it. Resume and pause send "fragmentIsVisible" and "fragmentIsHidden" events carrying the module
 * name, and onNewIntent pushes newly built launch options to a running view.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.util.HashMap;

public class ReactBaseFragment extends Fragment {
    private static final String TAG = "ReactBaseFragment";

    protected ReactRootView mReactRootView;

    /**
     * By default reads the "module_name" argument; subclasses override it with a fixed name.
     */
    protected String getModuleName() {
        return getArguments().getString("module_name");
    }

    protected Bundle getLaunchOptions() {
        // Starts from the AppData components bundle and adds theme and device values. Page data,
        // when a subclass supplies it, goes under "pageData".
        Bundle bundle = AppData.get().getComponentsWithPushContentDataBundle(getActivity());
        bundle.putSerializable("serverUrl", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("isOneAppForAll", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        bundle.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));
        bundle.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));


        HashMap<String, Object> pageData = getPageData();
        if (pageData != null) {
            bundle.putBundle("pageData", Utils.convertHashMapToBundle(pageData));
        }

        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String moduleName = getModuleName();
        Log.d(TAG, "onCreateView: " + moduleName);

        // Each call builds a new root view and starts it with launch options built at that moment.
        mReactRootView = new ReactRootView(getContext());
        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(getActivity().getApplication());
        mReactRootView.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions());

        return mReactRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having created the view.
        mReactRootView.unmountReactApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReactManager.getInstance().sendEvent("fragmentIsVisible", getModuleName());
        // refresh runs after the visibility event on every resume. The base version does nothing,
        // and subclasses override it.
        refresh();
    }

    public void refresh() {

    }

    @Override
    public void onPause() {
        super.onPause();
        ReactManager.getInstance().sendEvent("fragmentIsHidden", getModuleName());
    }

    /**
     * Does nothing before onCreateView. Otherwise it rebuilds the launch options, which calls
     * getPageData again, and replaces the running view's properties.
     */
    public void onNewIntent() {
        if (mReactRootView != null) {
            Log.d(TAG, "onNewIntent: " + getModuleName());
            mReactRootView.setAppProperties(getLaunchOptions());
        }
    }

    /**
     * Null here means no "pageData" bundle is added.
     */
    public HashMap<String, Object> getPageData() {
        return null;
    }

    public void setPageData(HashMap<String, Object> pageData) {
    }
}
