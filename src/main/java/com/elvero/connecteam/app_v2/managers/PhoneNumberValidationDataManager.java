package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The goal of this class is to keep all the information you need to check for phone number validation:
 * - What is your network name.
 */

public class PhoneNumberValidationDataManager {//static singleton pattern

    private String mType = "nexmo";
    //region Singleton Pattern
    private static volatile PhoneNumberValidationDataManager instance = null;

    private PhoneNumberValidationDataManager() {
    }

    /**
     * Lazily creates the single shared instance. This holds no context; one is passed to each call
     * instead.
     */
    public static PhoneNumberValidationDataManager getInstance() {
        //double checked locking - First check (without locking)
        if (instance == null) {
            synchronized (PhoneNumberValidationDataManager.class) {
                //Check again (with locking) = only one thread can access it first
                if (instance == null) {
                    instance = new PhoneNumberValidationDataManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public String getNetworkOperatorName(Context context) {

        String networkOperatorName = null;
        // Returns null when the device provides no TelephonyManager. Otherwise it returns whatever
        // name the service reports.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            networkOperatorName = telManager.getNetworkOperatorName();
        }
        return networkOperatorName;

    }
}
