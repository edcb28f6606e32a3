/*
 * Root admin screen for the React module "AdminView". Its launch options come from AppData, plus
 * an optional pending push-notification message taken from the activity intent and then removed
 * from it. Theme and device values are added on top. When app data is absent, no options are
 * built. On refresh, the system bar theme is reapplied if the host is a ReactBaseActivity.
 */
package com.elvero.connecteam.app_v2.fragments.admin;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvero.connecteam.app_v2.activities.ReactBaseActivity;
import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;
import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

public class AdminFragment extends ReactBaseFragment {
    @Override
    protected Bundle getLaunchOptions() {
        // Returning null here happens before the intent is read, so a pending notification stays
        // in the intent for a later call.
        if (AppData.get() == null){
            return null;
        }
        Bundle bundle = getActivity().getIntent().getExtras();
        String payloadJsonStr = null;
        if (bundle != null){
            String notificationPayload = (String) bundle.get("notification-payload");
            if (notificationPayload != null && !notificationPayload.isEmpty()) {
                // The "messages" value is turned into text with String.valueOf and parsed again as
                // a list. If that key is missing, the text is "null", Gson returns null, and
                // get(0) throws; an empty list also throws.
                Map<String,Object> payload = new Gson().fromJson(notificationPayload, Map.class);
                String messages = String.valueOf(payload.get("messages"));
                List<Object> messagesInfo = new Gson().fromJson(messages, List.class);
                Gson gson = new GsonBuilder().create();
                payloadJsonStr = gson.toJson(messagesInfo.get(0));
                // Consume the payload so it is not handled again
                bundle.remove("notification-payload");
                // getExtras returns a copy, so removing the key is not enough on its own;
                // replaceExtras writes the trimmed bundle back so the next launch does not see the
                // payload.
                getActivity().getIntent().replaceExtras(bundle);
            }
        }
        // The intent extras are dropped at this point. payloadJsonStr is null unless a
        // notification was consumed above.
        bundle = AppData.get().getComponentsWithPushContentDataBundle(getActivity(), payloadJsonStr);
        // These keys are added after AppData's entries, so they overwrite any keys of the same
        // name that it set.
        bundle.putSerializable("serverURL", ThemeDataSourceManager.getInstance(getActivity()).themeServerUrl(getActivity()));
        bundle.putSerializable("isOneApp4All", ThemeDataSourceManager.getInstance(getActivity()).isOneAppForAll(getContext()));
        bundle.putSerializable("company", ThemeDataSourceManager.getInstance(getActivity()).themeClientName(getActivity()));
        bundle.putSerializable("deviceId", DeviceInfoManager.getDeviceId(getActivity()));
        bundle.putSerializable("locale", ThemeDataSourceManager.getInstance(getActivity()).themeLocale(getActivity()));
        bundle.putSerializable("isKiosk", ThemeDataSourceManager.getInstance(getActivity()).isKiosk(getContext()));

        return bundle;
    }

    @Override
    protected String getModuleName() {
        return "AdminView";
    }


    @Override
    public void refresh() {
        // The base refresh runs first. The system bar update is skipped for any host that is not a
        // ReactBaseActivity.
        super.refresh();
        FragmentActivity activity = getActivity();
        if (activity instanceof ReactBaseActivity) {
            ((ReactBaseActivity) activity).updateSystemBarTheme(false);
        }
    }
}
