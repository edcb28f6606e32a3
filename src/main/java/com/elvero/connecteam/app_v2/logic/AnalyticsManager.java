/*
 * Tracks app sessions from activity lifecycle callbacks and reports page and action events,
 * received as local broadcasts, through MobiLessonRequestManager. A resume schedules the session
 * start after 2 seconds, and a pause schedules the session end after 5 minutes; each cancels the
 * other's pending runnable, so brief activity switches keep one session. The client id persists in
 * common preferences, while the session id lives in memory and is mirrored to UserDataManager.
 * register must be called before any events arrive, and events are sent only while a session id is
 * set.
 */
package com.elvero.connecteam.app_v2.logic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.modules.AnalyticsModule;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;

import java.util.HashMap;

import org.json.JSONException;

public class AnalyticsManager implements Application.ActivityLifecycleCallbacks {

    private Context mContext;

    //sessions data
    private String mSessionId = null;
    /**
     * Identifies the install across sessions and is sent with every session and event request.
     */
    private String mClientId;

    //handlers
    private Handler mActivityLifecycleHandler;

    /**
     * Holds the map from the latest page-hit broadcast. It is used to skip repeated identical page
     * hits and to supply the last page when a session is created.
     */
    private HashMap dataOnLastPageHit = null;

    public AnalyticsManager(Context context) {
        mContext = context;

        mClientId = PreferencesDataManager.getInstance().getCommonPrefString("clientId");
        // An empty or missing id is generated and saved, so later instances reuse the same value.
        if(TextUtils.isEmpty(mClientId)){
            mClientId = Utils.generateRandomStringId();
            PreferencesDataManager.getInstance().setCommonPrefString("clientId", mClientId);
        }

        // Uses the main looper, so both runnables run on the main thread, like the lifecycle
        // callbacks and local broadcasts that touch mSessionId.
        mActivityLifecycleHandler = new Handler(context.getMainLooper());
    }

    /**
     * Call once: every call registers a new receiver, and each registered receiver handles every
     * broadcast.
     */
    public void register(){
        //register to analytics broadcasts
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new AnalyticsBroadcastReceiver(), AnalyticsModule.getBroadcastIntentFilter());
    }

    /**
     * name() gives the event type string sent to the server, either pageHit or actionHit.
     */
    private enum EventType{
        pageHit,
        actionHit
    }


    /**
     * Kept in fields so that removeCallbacks cancels the exact instances the lifecycle callbacks
     * posted.
     */
    private Runnable mOnAppResumedRunnable = new Runnable() {
        @Override
        public void run() {
            onAppResumedRunnable();
        }
    };

    private Runnable mOnAppPausedRunnable = new Runnable() {
        @Override
        public void run() {
            onAppPausedRunnable();
        }
    };

    private void onAppResumedRunnable(){

        // A resume within 5 minutes of the last pause still finds the old id here, so no new
        // session is started.
        if(TextUtils.isEmpty(mSessionId)){

            //Send ”applicationBecameActive” event to react
            ReactManager.getInstance().sendEvent("applicationBecameActive", "");

            // The id is set before createSession and the login check, so events reported from this
            // point on carry it.
            mSessionId = Utils.generateRandomStringId();
            // Handed on for requests that read the ids from UserDataManager.
            UserDataManager.getInstance().setAnalyticsSessionId(mSessionId);
            UserDataManager.getInstance().setAnalyticsClientId(mClientId);
            createSession(mSessionId);

            // A session is created either way, but the active-user request goes out only when a
            // user is logged in.
            if(LoginManager.getInstance().isUserLoggedin()){
                performUserBecameActiveNotification();
            }

        }
    }

    private void onAppPausedRunnable(){
        // With the id cleared, reportEvent drops every event until a resume starts a new session.
        mSessionId = null;
        UserDataManager.getInstance().setAnalyticsSessionId(null);
    }

    private void performUserBecameActiveNotification(){

        MobiLessonRequestManager.performUserBecameActiveRequest(mContext);
    }

    private void createSession(String sessionId){

        try {

            String lastPage = null;

            // This passes the page of the most recent page hit, which may come from before the
            // pause, or null if none was seen yet.
            if(dataOnLastPageHit != null){
                lastPage = (String) dataOnLastPageHit.get("page");
            }

            // All outcomes are ignored, so a failed request still leaves the local session id set.
            MobiLessonRequestManager.performCreateSessionRequest(mContext, sessionId, mClientId, lastPage, new MobiLessonRequestManager.OnRequestListener() {
                @Override
                public void onRequestStarted() {

                }

                @Override
                public void onRequestCompleted(Object response) {

                }

                @Override
                public void onRequestFailed(int errorCode) {

                }
            });

        } catch (JSONException e) {
            // A JSONException is only printed, and the session id stays set.
            e.printStackTrace();
        }
    }

    private void reportEvent(EventType type, HashMap data){

        if(data != null){

            //if this is page hit, verify we don't try to report same page hit
            if(type == EventType.pageHit){
                // Map equality compares entries, so a repeat of the previous page hit is skipped;
                // action hits are never deduplicated.
                if(data.equals(dataOnLastPageHit)){
                    return;
                }

                //update page hit
                dataOnLastPageHit = data;
            }

            // The page hit is recorded even without a session, so it still feeds deduplication and
            // the next createSession.
            if(!TextUtils.isEmpty(mSessionId)){

                // Each value must be a String or null, otherwise the cast throws
                // ClassCastException.
                String page = (String) data.get("page");
                String category = (String) data.get("category");
                String label = (String) data.get("label");
                String value = (String) data.get("value");

                try {
                    MobiLessonRequestManager.performReportEventRequest(mContext, mSessionId, mClientId, type.name(), page, category, label, value, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Coming back within 5 minutes cancels the pending end and keeps the session. For example,
        // after a 6-minute absence the end has already run, so a new session starts 2 seconds
        // later.
        mActivityLifecycleHandler.removeCallbacks(mOnAppPausedRunnable);
        mActivityLifecycleHandler.postDelayed(mOnAppResumedRunnable, 2 * 1000);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Cancels a pending start, so an activity resumed for under 2 seconds never opens a
        // session. 5 * 60 * 1000 is 300000 ms.
        mActivityLifecycleHandler.removeCallbacks(mOnAppResumedRunnable);
        mActivityLifecycleHandler.postDelayed(mOnAppPausedRunnable, 5 * 60 * 1000);
    }

    /**
     * Empty callbacks that exist only because the interface requires them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private class AnalyticsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast with no extras, or with a null or empty action, is dropped before any
            // data is read.
            String action = intent.getAction();
            Log.d("AnalyticsManager", "action=" + action);
            Bundle extras = intent.getExtras();
            if(extras == null){
                return;
            }

            if(TextUtils.isEmpty(action)){
                return;
            }

            // The data extra must be a HashMap. If it is missing, null is passed on, and
            // reportEvent ignores it.
            HashMap data = (HashMap) extras.get("data");

            // Actions other than these two are ignored.
            switch (action){

                case "BI_REPORT_PAGEHIT":
                    reportEvent(EventType.pageHit, data);
                    break;

                case "BI_REPORT_ACTION":
                    reportEvent(EventType.actionHit, data);
                    break;
            }
        }
    }


}
