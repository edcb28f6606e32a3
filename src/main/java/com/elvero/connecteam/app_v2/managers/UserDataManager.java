/*
 * Reads and writes the user's identity, tokens and analytics ids as strings in
 * PreferencesDataManager's common file, each under a fixed key. The class holds no state of its
 * own. Every accessor calls PreferencesDataManager.getInstance() directly, so
 * PreferencesDataManager.Initialize must have run first or the call dereferences null. Initialize
 * creates this singleton, and getInstance returns null before that.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * The goal of this class is to keep all the information you need about user:
 * - UserID.
 * - UserName
 * - UserPhoneNumber.
 * - And other information we need to send to the server as part of the auth.
 */
public class UserDataManager {//static singleton pattern

    private static volatile UserDataManager instance = null;

    private UserDataManager() {
    }

    /**
     * The context is passed to init, which is empty, so only the first call's instance creation
     * has an effect.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                    instance.init(context);
                }
            }
        }
    }

    public static UserDataManager getInstance() {

        return instance;
    }

    /**
     * Returns whatever setUserId last stored; Flurry is not consulted when reading.
     */
    public String getUserId() {
        return PreferencesDataManager.getInstance().getCommonPrefString("userId");
    }

    public String getUserFullName() {
        // An unset name reads as "Guest", while a stored empty string is returned as it is.
        String userFullNameStr = PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_FULL_NAME_KEY_STR");
        return (userFullNameStr == null) ? "Guest" : userFullNameStr;
    }

    public String getUserPhoneNumber() {
        return PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_PHONE_NUMBER_NAME_KEY_STR");
    }

    /**
     * The first and second login keys are stored separately, and each setter below writes only its
     * own key.
     */
    public String getLoginFirstKeyStr() {
        return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_FIRST_KEY_STR");
    }

    public String getLoginSecondKeyStr() {
        return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_SECOND_KEY_STR");
    }

    public void setLoginFirstKeyStr(String firstKey) {
        PreferencesDataManager.getInstance().setCommonPrefString("LOGIN_FIRST_KEY_STR", firstKey);
    }

    public void setLoginSecondKeyStr(String secondKey) {
        PreferencesDataManager.getInstance().setCommonPrefString("LOGIN_SECOND_KEY_STR", secondKey);
    }

    public void setUserType(String userType) {
        PreferencesDataManager.getInstance().setCommonPrefString("userType", userType);
    }

    /**
     * Null when this device holds no kiosk token.
     */
    public String getKioskDeviceToken() {
        // An empty stored token is treated the same as a missing one and returned as null.
        String kioskDeviceToken = PreferencesDataManager.getInstance().getCommonPrefString("PREF_KIOSK_DEVICE_TOKEN_KEY_STR");
        return (kioskDeviceToken == null || kioskDeviceToken.isEmpty()) ? null : kioskDeviceToken;
    }

    public void setKioskDeviceToken(String kioskDeviceToken) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_KIOSK_DEVICE_TOKEN_KEY_STR", kioskDeviceToken);
    }

    public void init(Context context) {
    }


    /**
     * Besides storing the id, this also passes it to FlurryAgent as the analytics user id.
     */
    public void setUserId(String uuId) {
        PreferencesDataManager.getInstance().setCommonPrefString("userId", uuId);
        FlurryAgent.setUserId(uuId);
    }

    public void setUserName(String userName) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_FULL_NAME_KEY_STR", userName);
    }

    public void setUserPhoneNumber(String phoneNumber) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_PHONE_NUMBER_NAME_KEY_STR", phoneNumber);
    }

    /**
     * "token" and "loginToken" are separate keys; writing one leaves the other unchanged.
     */
    public void setToken(String token) {
        PreferencesDataManager.getInstance().setCommonPrefString("token", token);
    }

    public String getToken() {
        return PreferencesDataManager.getInstance().getCommonPrefString("token");
    }

    public void setLoginToken(String loginToken) {
        PreferencesDataManager.getInstance().setCommonPrefString("loginToken", loginToken);
    }

    public String getLoginToken() {
        return PreferencesDataManager.getInstance().getCommonPrefString("loginToken");
    }

    /**
     * The analytics session id and client id live under their own keys and are only stored and
     * returned here.
     */
    public void setAnalyticsSessionId(String id) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_ANALYTICS_SESSION_STR", id);
    }

    public String getAnalyticsSessionId() {
        return PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_ANALYTICS_SESSION_STR");
    }

    public void setAnalyticsClientId(String id) {
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_ANALYTICS_CLIENT_ID_STR", id);
    }

    public String getAnalyticsClientId() {
        return PreferencesDataManager.getInstance().getCommonPrefString("PREF_USER_ANALYTICS_CLIENT_ID_STR");
    }

}
