/*
 * Handles the app's move into and out of the logged-in state. onLogin parses a login response,
 * replaces the app data, writes the user globals in UserDataManager and saves the theme, then
 * reports to the request callback. logout clears those same stores plus reminders and
 * notifications. isUserLoggedin decides the logged-in state from what UserDataManager holds, and
 * refreshReactLoginData pushes the stored login bundle to the JavaScript side through
 * ReactManager.
 */
package com.elvero.connecteam.app_v2.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.managers.admin.AdminManager;
import com.elvero.connecteam.app_v2.networking.Contracts.LoginResponse;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.elvero.connecteam.app_v2.networking.exceptions.MobiException;
import com.elvero.connecteam.app_v2.networking.exceptions.UpdateRequiredException;
import com.elvero.connecteam.app_v2.utils.JsonHandler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager
{
    private volatile static LoginManager instance;

    //region data fields

    //endregion data fields

    //region Initialization

    private LoginManager()
    {
    }

    /**
     * Created lazily with double-checked locking; init does nothing, so the instance is ready as
     * soon as it is built.
     */
    public static LoginManager getInstance()
    {
        if (instance == null)
        {
            synchronized (LoginManager.class)
            {
                if (instance == null)
                {
                    instance = new LoginManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init()
    {

    }
    //endregion Initialization

    //region methods

    public boolean isUserLoggedin() {

        boolean isLoginKeyMissing = true;
        boolean isTokenExist = false;
        UserDataManager userDataManager = UserDataManager.getInstance();

        // Keys count as missing if any one of the user id and the two login keys is empty.
        isLoginKeyMissing = (userDataManager.getUserId().isEmpty() || userDataManager.getLoginFirstKeyStr().isEmpty() || userDataManager.getLoginSecondKeyStr().isEmpty() );

        if(userDataManager.getLoginToken() != null && !userDataManager.getLoginToken().isEmpty())
        {
            isTokenExist = true;
        }

        // Either route suffices: full keys with no token, or a token with no keys. Example: an
        // empty user id with token "abc" gives true; everything empty gives false.
        return !isLoginKeyMissing || isTokenExist;
    }

    public void logout(Context context) {

        // Order: theme, app data, reminders, chat and data notifications, then stored user
        // preferences last.
        ThemeDataSourceManager.getInstance(context).clear(context);

        if(AppData.get() != null)
        {
            AppData.get().clear();
        }

        RemindersManager.getInstance().clearAllReminders(context);

        ChatNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        DataNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        MainApplication.RemoveUserDataFromPref();
    }

    public void refreshReactLoginData()
    {
        Bundle userData = AppData.get().getComponentsBundle();

        // Without a "data" sub-bundle nothing is sent, so JavaScript keeps its previous login
        // state.
        if(userData.getBundle("data") == null )
        {
            return;
        }
        //get components bundle args
        WritableNativeMap userDataToPass = Arguments.makeNativeMap(userData);
        // The event name must match the JavaScript listener exactly as spelled here; if the React
        // context is not up yet, ReactManager drops the event.
        ReactManager.getInstance().sendEvent("onLoginRecieved", userDataToPass);

    }

    public void onLogin(JSONObject loginData, MobiLessonRequestManager.OnRequestListener callback, Context caller)
    {
        LoginResponse response = null;
        try
        {
            response = JsonHandler.ParseLoginResponse(loginData);
            // Evaluated as (finishing activity) or (no response); a caller that is not an activity
            // never counts as finished. Returning here skips the callback entirely, so the caller
            // hears neither success nor failure.
            if (caller instanceof Activity && ((Activity) caller).isFinishing() || response == null)
            {
                //if caller activity has already finished (canceled) then we shouldn't reset anything
                Log.e("LoginManager","caller activity has already finished");
                return;
            }

            if(AppData.get() != null)
            {
                AppData.get().clear();
            }

            // The stored app data is rebuilt from the whole raw response, not just the parsed
            // fields.
            AppData.setInstance(loginData.toString());

            boolean activateUser = false;
            // Checked before the globals are overwritten, so it reflects the state before this
            // login.
            if (!isUserLoggedin())
            {
                activateUser = true;
            }

            //update globals
            UserDataManager userDataManager = UserDataManager.getInstance();
            userDataManager.setUserId(response.getUserId());
            userDataManager.setLoginToken(response.getLoginToken());
            userDataManager.setToken(response.getToken());
            userDataManager.setUserName(response.getUserFullName());
            userDataManager.setUserPhoneNumber(response.getUserPhoneNumber());
            userDataManager.setUserType(response.getUserType());

            AdminManager.getInstance().setIsAdminTabActive(response.isAdminActive());
            if (response != null && response.getThemeData() != null)
            {
                ThemeData data = response.getThemeData();
                ThemeDataSourceManager.getInstance(null).saveThemeData(caller, data, null);
                ((MainApplication) ApplicationHolder.getApplication()).googleAnalyticsSendData();
            }

            // The became-active request is sent only on a change from logged out to logged in; a
            // repeat login of an already logged-in user skips it.
            if (activateUser && isUserLoggedin())
            {
                MobiLessonRequestManager.performUserBecameActiveRequest(caller);
            }

            if(callback != null)
            {
                // The callback runs after the user globals and theme are written, so it sees the
                // new values.
                callback.onRequestCompleted(response);
            }

        }
        catch (UpdateRequiredException exception)
        {
            // An update-required failure ends silently: no callback, and stored user data is kept.
            return;
        }
        catch (JSONException exception)
        {
            // Parsing and request failures report code 0 to the callback first, then wipe the
            // stored user data.
            if(callback != null)
            {
                callback.onRequestFailed(0);
            }

            Log.d("LoginManager", "an json exception occured -    " + exception);
            MainApplication.RemoveUserDataFromPref();

        }
        catch (MobiException e)
        {
            if(callback != null)
            {
                callback.onRequestFailed(0);
            }

            Log.d("LoginManager", "an exception occured -    " + e);
            MainApplication.RemoveUserDataFromPref();

        }
        catch (IllegalArgumentException exception)
        {
            // Only logged: no callback, and stored user data is kept.
            Log.e("LoginManager", "cant cancel progressDialog");
        }
    }


    //endregion methods
}
