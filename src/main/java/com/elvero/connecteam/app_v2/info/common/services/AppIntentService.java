/*
 * Queued intents run one at a time under JobIntentService with a fixed job id, and only the
 * live-refresh action does anything; any other action is dropped. The refresh starts the login
 * request with a listener: on success it asks LoginManager to pass the login data to JS, and a
 * failure code or a thrown exception is only logged.
 */
package com.elvero.connecteam.app_v2.info.common.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;

/**
 * Background work that pushes enqueue. The live refresh makes a fresh login request, which brings
 * and stores the current app data, then hands that data to JS ("onLoginRecieved").
 */
public class AppIntentService extends JobIntentService {
    /**
     * Callers set this as the intent action, and onHandleWork matches it exactly.
     */
    public static final String ACTION_DO_LIVE_REFRESH = "com.elvero.connecteam.app_v2.info.common.services.action.doliverefresh";
    /**
     * JobIntentService ties all work for this class to this id, so no other job in the app may
     * reuse it.
     */
    private static final int JOB_ID = 10260;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (ACTION_DO_LIVE_REFRESH.equals(intent.getAction())) {
            doLiveRefresh(getApplicationContext());
        }
    }

    private static void doLiveRefresh(Context context) {
        // Exceptions thrown while the request starts are caught and logged, so a failed refresh
        // does not crash the background job.
        try {
            MobiLessonRequestManager.performLoginRequest(context, new MobiLessonRequestManager.OnRequestListener() {
                @Override
                public void onRequestCompleted(Object returnedObject) {
                    LoginManager.getInstance().refreshReactLoginData();
                }

                @Override
                public void onRequestFailed(int code) {
                    Log.d("AppIntentService", "doLiveRefresh: failed " + code);
                }

                @Override
                public void onRequestStarted() {
                }
            }, false);
        } catch (Exception e) {
            Log.e("AppIntentService", "doLiveRefresh", e);
        }
    }
}
