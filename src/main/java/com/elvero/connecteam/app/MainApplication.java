package com.elvero.connecteam.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.logic.AnalyticsManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.connecteam.app_v2.managers.ChatNotificationsDataManager;
import com.elvero.connecteam.app_v2.managers.DataNotificationsDataManager;
import com.elvero.connecteam.app_v2.managers.FilesManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.managers.WorkingLearningPathManager;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.elvero.connecteam.app_v2.utils.TimeUtils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

/**
 * The Application class named in the manifest: sets up the application holder, the app start
 * time, the preference and notification stores and the analytics lifecycle before any screen.
 */
public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    // The keys UserDataManager keeps the logged-in user under.
    private static final String[] USER_PREF_KEYS = {"userId", "PREF_USER_FULL_NAME_KEY_STR",
            "PREF_USER_PHONE_NUMBER_NAME_KEY_STR", "token", "loginToken", "LOGIN_FIRST_KEY_STR",
            "LOGIN_SECOND_KEY_STR", "userType"};

    private static FilesManager sFilesManager;
    private static WorkingLearningPathManager sWorkingLearningPathManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase and Picasso start from content providers on a device; Robolectric, the host
        // here, creates none, so both are started here (on a device Firebase's app already exists).
        FirebaseApp.initializeApp(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // The host made an application before this one in the same process (one per test).
        }
        ApplicationHolder.setApplication(this);
        TimeUtils.setAppStartedAt();
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

        PreferencesDataManager.Initialize(this);
        UserDataManager.Initialize(this);
        ChatNotificationsDataManager.Initialize(this);
        DataNotificationsDataManager.Initialize(this);
        ChatNotificationsManager.Initialize(this);
        DataNotificationsManager.Initialize(this);
        UpdateNotificationsManager.Initialize(this);

        AnalyticsManager analyticsManager = new AnalyticsManager(this);
        registerActivityLifecycleCallbacks(analyticsManager);
        analyticsManager.register();
    }

    public static synchronized FilesManager filesManager() {
        if (sFilesManager == null) {
            sFilesManager = new FilesManager();
        }
        return sFilesManager;
    }

    public static synchronized WorkingLearningPathManager workingLearningPathManager() {
        if (sWorkingLearningPathManager == null) {
            sWorkingLearningPathManager = new WorkingLearningPathManager();
        }
        return sWorkingLearningPathManager;
    }

    /**
     * Removes the logged-in user's data, so LoginManager.isUserLoggedin() turns false.
     */
    public static void RemoveUserDataFromPref() {
        PreferencesDataManager preferences = PreferencesDataManager.getInstance();
        for (String key : USER_PREF_KEYS) {
            preferences.deleteSharedPref(key);
        }
    }

    /**
     * A screen that can't go on without its data: the app starts again from the launcher.
     */
    public static void HandleCriticalError(Context context) {
        Log.e(TAG, "critical error in " + context.getClass().getSimpleName());
        Intent intent = new Intent(context, AppLoaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Hands the logged-in user to the analytics service once login data and theme are stored.
     */
    public void googleAnalyticsSendData() {
        FlurryAgent.setUserId(UserDataManager.getInstance().getUserId());
    }

    /**
     * The developer setup has stored the chosen server and theme: the React instance is rebuilt so
     * that the JS side starts again against them.
     */
    public void afterSelectServerAndThemeInDevelopmentMode() {
        ReactManager.getInstance().restart();
    }

    /**
     * Logs an uncaught exception, then hands it to the handler that was in place before the app's
     * own ones (each screen installs a new one).
     */
    public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mNext;

        public CustomExceptionHandler() {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            mNext = current instanceof CustomExceptionHandler ? ((CustomExceptionHandler) current).mNext : current;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
            if (mNext != null) {
                mNext.uncaughtException(thread, throwable);
            }
        }
    }
}
