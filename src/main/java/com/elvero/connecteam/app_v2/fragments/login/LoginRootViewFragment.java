/*
 * Hosts the React Native module LoginRootView and selects one of three login flows for it. The
 * chosen enum constant's name is added, mapped to true, to the launch options that the base class
 * builds.
 */
package com.elvero.connecteam.app_v2.fragments.login;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.SignupOrLoginBaseFragment;

public class LoginRootViewFragment extends SignupOrLoginBaseFragment {

    public static LoginRootViewFragment newInstance(LoginTypeEnum loginType) {
        LoginRootViewFragment fragment = new LoginRootViewFragment(loginType);
        return fragment;
    }
    public LoginRootViewFragment() { }
    /**
     * Only newInstance and this constructor set loginType. getLaunchOptions calls name() on it, so
     * it must be non-null by the time the options are built.
     */
    LoginRootViewFragment(LoginTypeEnum loginType){
        this.loginType = loginType;
    }

    @Override
    protected String getModuleName() {
        return "LoginRootView";
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle bundle = super.getLaunchOptions();
        // The key is the constant name, for example kioskUserLogin mapped to true, so each flow
        // gets its own key.
        bundle.putSerializable(loginType.name(), true);
        return bundle;
    }

    public enum LoginTypeEnum{
        defaultLogin,
        kioskUserLogin,
        phoneNumberLogin
    }
    private LoginTypeEnum loginType;
}
