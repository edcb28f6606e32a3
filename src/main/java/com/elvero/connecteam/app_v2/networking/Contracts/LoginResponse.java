/*
 * Plain holder for a parsed login reply. JsonHandler.ParseLoginResponse fills it through the
 * setters, reading userId, token and loginToken as required and the rest as optional. No setter
 * checks its input, so every field holds whatever the parser passed, including null for the
 * optional strings.
 */
package com.elvero.connecteam.app_v2.networking.Contracts;

/**
 * A parsed login reply: the user, the two tokens, the admin flag and the theme.
 * JSON keys: userId, token, loginToken, userFullName, userPhoneNumber, userType, isAdminActive,
 * theme (a ThemeData object).
 */
public class LoginResponse {
    private String userId;
    private String token;
    private String loginToken;
    private String userFullName;
    private String userPhoneNumber;
    private String userType;
    /**
     * False when the reply lacks isAdminActive, because the parser reads it with optBoolean and a
     * default of false, and the field itself also starts false.
     */
    private boolean isAdminActive;
    /**
     * Null unless the reply has a "theme" object, which the parser maps into ThemeData with Gson.
     * Note that the accessors are getThemeData and setThemeData, not getTheme and setTheme.
     */
    private ThemeData theme;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isAdminActive() {
        return isAdminActive;
    }

    public void setAdminActive(boolean adminActive) {
        isAdminActive = adminActive;
    }

    public ThemeData getThemeData() {
        return theme;
    }

    public void setThemeData(ThemeData theme) {
        this.theme = theme;
    }
}
