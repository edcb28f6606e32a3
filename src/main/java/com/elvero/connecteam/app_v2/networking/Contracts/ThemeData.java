package com.elvero.connecteam.app_v2.networking.Contracts;

/**
 * The theme a login response carries (under "theme"), or the developer setup builds. Field names
 * are the JSON keys, so Gson can fill it from that object. Null fields keep the stored value.
 */
public class ThemeData {
    public String themeServerName;
    public String themeServerURL;
    public String themeClientName;
    public String themeAppName;
    public String themeCompanyURL;
    public String themeCompanyCode;
    public String themeLogoUrl;
    public String themePrimaryColor;
    public String themeSecondaryColor;
    public String themeLocale;
}
