package com.elvero.connecteam.app_v2.logic;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity as the server and the JS side know it.
 */
public class DeviceInfoManager {
    /**
     * The Android ID: stable for this app, user and device until a factory reset.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
