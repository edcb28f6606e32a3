package com.elvero.connecteam.app_v2.managers.admin;

/**
 * Holds whether the logged-in user's admin tab is active, as the last login reply said.
 */
public class AdminManager {

    private static volatile AdminManager instance;

    private boolean mIsAdminTabActive = false;

    private AdminManager() {
    }

    public static AdminManager getInstance() {
        if (instance == null) {
            synchronized (AdminManager.class) {
                if (instance == null) {
                    instance = new AdminManager();
                }
            }
        }
        return instance;
    }

    public void setIsAdminTabActive(boolean isAdminTabActive) {
        mIsAdminTabActive = isAdminTabActive;
    }
}
