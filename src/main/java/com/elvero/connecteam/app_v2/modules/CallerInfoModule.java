/*
 * Passes JS calls about caller identification to the CallerInfoLogic singleton. Storing the list,
 * stopping, and the two status queries use the application context, so they work with no screen in
 * front. Only the permission request needs the current activity.
 */
package com.elvero.connecteam.app_v2.modules;

import android.app.Activity;

import com.elvero.connecteam.app_v2.logic.CallerInfoLogic;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

/**
 * Lets JS store the company's caller list that the phone-call receiver looks numbers up in.
 */
public class CallerInfoModule extends BaseModule {

    public CallerInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CallerInfoModule";
    }

    /**
     * Each caller is a map with name, title, avatarUrl and numbers (an array of phone numbers).
     */
    @ReactMethod
    public void setCallerIdInformation(ReadableArray callerList, String companyName, String companyLogoUrl) {
        // The application context is passed on, so the list can be stored while no activity is
        // showing.
        CallerInfoLogic.getInstance().setCallerIdInformation(getReactApplicationContext(), callerList, companyName, companyLogoUrl);
    }

    @ReactMethod
    public void stopCallerInformation() {
        CallerInfoLogic.getInstance().stopCallerInformation(getReactApplicationContext());
    }

    @ReactMethod
    public void isCallerInfoEnabled(Promise promise) {
        // The promise resolves with whatever value CallerInfoLogic returns, and this call never
        // rejects it.
        promise.resolve(CallerInfoLogic.getInstance().isCallerInfoEnabled(getReactApplicationContext()));
    }

    @ReactMethod
    public void isCallerIdAvailable(Promise promise) {
        promise.resolve(CallerInfoLogic.getInstance().isCallerIdAvailable(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestCallerInfoPermissions() {
        Activity activity = getCurrentActivity();
        // With no activity in front, nothing is requested and JS gets no sign of it, because this
        // method returns nothing.
        if (activity != null) {
            CallerInfoLogic.getInstance().requestCallerInfoPermissions(activity);
        }
    }
}
