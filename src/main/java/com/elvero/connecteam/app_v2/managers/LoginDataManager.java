/*
 * Decides whether stored credentials allow a session, applies a server login response to app
 * state, and wipes user state on logout. A response goes through onUpdateLoginData, which parses
 * it with JsonHandler and passes it to applyLoginData. That step replaces AppData, copies identity
 * and tokens into UserDataManager, saves any theme, and then notifies the listener. A JSON parse
 * failure reports onRequestFailed(0) and removes stored user data. onLogout clears the theme,
 * AppData, local reminders, three kinds of notifications and the stored user data.
 */
package com.elvero.connecteam.app_v2.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.networking.Contracts.LoginResponse;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.elvero.connecteam.app_v2.utils.JsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataManager {

    private static volatile LoginDataManager instance;

    private LoginDataManager() {

    }

    public static LoginDataManager getInstance() {
        if (instance == null) {
            synchronized (LoginDataManager.class) {
                if (instance == null) {
                    instance = new LoginDataManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {

    }

    /**
     * Despite the variable name, the result is true when a session can be used: either a login
     * token exists or the user id and both keys are all non-empty. It is false only when the token
     * is missing and any of the three is empty, e.g. an empty token and an empty user id give
     * false.
     */
    public boolean isUserLoggedIn() {
        boolean shouldLogin = true;
        UserDataManager userDataManager = UserDataManager.getInstance();

        //Ask for mail/password if one of the first/second keys is missing and there is no token
        boolean tryToUsePassword = userDataManager.getUserId().isEmpty()
                || userDataManager.getLoginFirstKeyStr().isEmpty()
                || userDataManager.getLoginSecondKeyStr().isEmpty();

        if ((userDataManager.getLoginToken() == null || userDataManager.getLoginToken().isEmpty()) && tryToUsePassword) {
            shouldLogin = false;
        }
        return shouldLogin;
    }

    public void onLogout(Context context) {
        final ThemeDataSourceManager manager = ThemeDataSourceManager.getInstance(context);

        //clear theme data
        manager.clear(context);

        //clear app data instance
        if (AppData.get() != null)
            AppData.get().clear();

        //remove local reminders
        RemindersManager.getInstance().clearAllReminders(context);

        // Chat, data and update notifications are each cleared together with their stored entries.
        ChatNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        DataNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        UpdateNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        MainApplication.RemoveUserDataFromPref();
    }

    //Stores the parsed login data and notifies the listener
    private void applyLoginData(final JSONObject response, final LoginResponse loginData, final MobiLessonRequestManager.OnRequestListener requestListener, Context context) {

        //clear app data instance
        if (AppData.get() != null)
            AppData.get().clear();
        //parse login data
        AppData.setInstance(response.toString());

        //set user data
        final UserDataManager userData = UserDataManager.getInstance();

        // Both the login token and the token are stored; a non-empty login token is enough for
        // isUserLoggedIn to return true later.
        userData.setUserId(loginData.getUserId());
        userData.setLoginToken(loginData.getLoginToken());
        userData.setToken(loginData.getToken());
        userData.setUserName(loginData.getUserFullName());
        userData.setUserPhoneNumber(loginData.getUserPhoneNumber());

        //Apply theme data
        if (loginData.getThemeData() != null) {
            final ThemeData themeData = loginData.getThemeData();
            final ThemeDataSourceManager manager = ThemeDataSourceManager.getInstance(null);
            // A response without theme data keeps whatever theme was saved before.
            manager.saveThemeData(context, themeData, null);
        }

        // The listener runs after the user data and theme are stored, so it sees the new values.
        if (requestListener != null)
            requestListener.onRequestCompleted(loginData);
    }

    /**
     * Any JSON parse failure leads to the failure path after the try. An IllegalArgumentException
     * is only logged, with no listener call and no data removed.
     */
    public void onUpdateLoginData(final JSONObject responseData, final MobiLessonRequestManager.OnRequestListener requestListener, Context context) {
        JSONException error;
        try {
            final LoginResponse loginResponse;
            try {

                loginResponse = JsonHandler.ParseUpdateLoginDataResponse(responseData);
                // Checked after parsing but before anything is stored: a finishing activity gets
                // no state change and no callback.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    Log.e("LoginManager", "caller activity has already finished");
                    return;
                }
                // Returning here skips the failure handling below.
                applyLoginData(responseData, loginResponse, requestListener, context);
                return;

            } catch (JSONException e) {
                // Kept so the failure path after the try can log it.
                error = e;
            }
        } catch (IllegalArgumentException e) {
            Log.e("LoginManager", "cant cancel progressDialog");
            return;
        }

        if (requestListener != null) {
            // The failure is reported with code 0, and the stored user data is then removed.
            requestListener.onRequestFailed(0);
        }
        Log.d("LoginManager", "an json exception occured -    " + error);

        MainApplication.RemoveUserDataFromPref();
    }
}
