/*
 * Chooses which backend a development build talks to. devModeGetServerName reads the server
 * spinner in the given activity, saves its position as a dev preference and maps it to a server
 * name. devModeGetServerURL then turns that name, or a custom address typed into the dev URL
 * field, into a base URL. Both look views up in the activity, so they must be called while a
 * layout holding the spinner (and, for a custom address, the text field) is shown.
 */
package com.elvero.connecteam.app_v2.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

/**
 * static helpers to handle the dev mode server settings
 */
public class DevModeManager
{
    //region methods

    public static String devModeGetServerName(String serverName, Activity activity)
    {
        // In a build whose is_development flag is false the spinner is ignored and the name is
        // always "dev".
        if (activity.getResources().getBoolean(R.bool.is_development))
        {
                Spinner serverNamesSpinner = activity.findViewById(R.id.spinnerServerNames);
                // The raw position is stored before mapping, so positions 10 and 11 are saved too
                // even though they map differently below.
                PreferencesDataManager.getInstance().setDevPrefInt("serverNameSpinnerSelection", serverNamesSpinner.getSelectedItemPosition());
                switch (serverNamesSpinner.getSelectedItemPosition())
                {
                    case 1:
                        serverName = "QA";
                        break;
                    case 2:
                        serverName = "QA02";
                        break;
                    case 3:
                        serverName = "QA03";
                        break;
                    case 4:
                        serverName = "QA04";
                        break;
                    case 5:
                        serverName = "QA05";
                        break;
                    case 6:
                        serverName = "QA06";
                        break;
                    case 7:
                        serverName = "QA08";
                        break;
                    case 8:
                        serverName = "localhost";
                        break;
                    case 9:
                        serverName = "production";
                        break;
                    // Position 10 keeps the serverName the caller passed in, so the caller's value
                    // flows through unchanged.
                    case 10:
                        break;
                    // Position 0, 11 and any other unlisted position map to "dev". For position
                    // 11, devModeGetServerURL may still replace the result with the custom
                    // address.
                    case 0:
                    default:
                        serverName = "dev";
                        break;
                }
        }
        else
        {
            serverName = "dev";
        }
        return serverName;
    }

    public static String getServerURL(Activity caller)
    {
        // Outside development builds, and when the field is empty, null is returned so callers
        // fall back to the named server.
        if (caller.getResources().getBoolean(R.bool.is_development))
        {
            EditText serverURLTag = caller.findViewById(R.id.DevServerURLEditText);
            String name = serverURLTag.getText().toString();

            if (!TextUtils.isEmpty(name))
            {
                return name;
            }
        }
        return null;
    }

    public static String devModeGetServerURL(String serverName, Activity activity)
    {
        // The theme manager is only needed for the last branch, where an unrecognised name takes
        // its host from the theme's client name.
        ThemeDataSourceManager manger = ThemeDataSourceManager.getInstance(activity);

        Spinner serverNamesSpinner = activity.findViewById(R.id.spinnerServerNames);
        int selection = serverNamesSpinner.getSelectedItemPosition();

        String customServerURL = getServerURL(activity);
        // A custom address wins only when the field is filled and position 11 is picked. Filled
        // text with another position is ignored, and position 11 with an empty field falls through
        // to the "dev" URL via the name. A winning custom address is saved as a dev preference.
        if (customServerURL != null && selection == 11)
        {
            PreferencesDataManager.getInstance().setDevPrefString("serverCustom", customServerURL);
            return customServerURL;
        }

        // Names are matched case-insensitively, so "qa02" and "QA02" give the same URL.
        if (serverName.equalsIgnoreCase("dev"))
        {
            return "https://dev-mobile.clienthost.example";
        }
        else if (serverName.equalsIgnoreCase("QA"))
        {
            return "https://qa.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA02"))
        {
            return "https://qa02.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA03"))
        {
            return "https://qa03.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA04"))
        {
            return "https://qa04.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA05"))
        {
            return "https://qa05.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA06"))
        {
            return "https://qa06.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("QA08"))
        {
            return "https://qa08-matrix.workhub.example";
        }
        else if (serverName.equalsIgnoreCase("localhost"))
        {
            return "http://10.0.2.2:8888";
        }
        else if (serverName.equalsIgnoreCase("production"))
        {
            return "https://app.workhub.example";
        }
        else
        {
            // Any other name, for example one passed through at spinner position 10 that matches
            // none of the above, is not used in the URL; the theme's client name becomes the first
            // host label instead.
            return String.format("https://%s.clienthost.example", manger.themeClientName(activity));
        }
    }

    //endregion methods
}
