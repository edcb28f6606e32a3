/*
 * Connects Firebase Cloud Messaging to the app's notification managers and to its React Native
 * layer. When the token changes, a background task fetches a sender-specific token and the
 * instance ID token, then emits both as one JSON "notificationToken" event through ReactManager.
 * Every incoming message is dropped unless a user is logged in. Otherwise it is routed by payload:
 * control messages, notification payloads, chat data and other data each go to their own manager,
 * and React Native is told about most of them. Data messages that count as new content also set a
 * preference flag and enqueue a live-refresh job on AppIntentService.
 */
package com.elvero.connecteam.app_v2.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.logic.control_notifications.ControlNotificationsManager;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationEntry;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.connecteam.app_v2.info.common.services.AppIntentService;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.intercom.reactnative.IntercomModule;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        // Only whether the token is empty is logged, never its value.
        Log.d(TAG, "onNewToken: " + (TextUtils.isEmpty(token) ? "empty" : "present"));

        // The token passed in is not used, because the sender task reads both tokens again itself.
        sendTokenIfNotSent(this);
    }

    /**
     * Runs on an AsyncTask because the sender-specific token comes from a blocking call. Any
     * component that holds a Context can call it.
     */
    public static void sendTokenIfNotSent(Context context) {
        new AsyncTaskTokenSender(context).execute();
    }

    private static void sendTokensToJs(Context context, String tokenAnotherFcm, String tokenFirebase) {
        Log.d(TAG, "sendRegistrationToServer tokenAdditional: " + (TextUtils.isEmpty(tokenAnotherFcm) ? "empty" : "present"));
        Log.d(TAG, "sendRegistrationToServer tokenFirebase: " + (TextUtils.isEmpty(tokenFirebase) ? "empty" : "present"));

        // Keys for empty tokens are left out. For example, if the sender-specific fetch threw,
        // tokenAnotherFcm stays "", and the JSON carries only platform, mobilePlatform ("android")
        // and firebaseToken.
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "Android");
            json.put("mobilePlatform", "Android".toLowerCase());
            if (!TextUtils.isEmpty(tokenAnotherFcm)) {
                json.put("deviceToken", tokenAnotherFcm);
            }

            if (!TextUtils.isEmpty(tokenFirebase)) {
                json.put("firebaseToken", tokenFirebase);
            }

        } catch (JSONException e) {
            // A failed put keeps the keys already added, and the event is still sent.
            e.printStackTrace();
        }

        ReactManager.getInstance().sendEvent("notificationToken", json.toString());
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "From: " + remoteMessage.getFrom() + "; data=" + data);

        // With no logged-in user, the message is discarded entirely, including Intercom pushes and
        // control messages.
        boolean isUserLoggedin = LoginManager.getInstance().isUserLoggedin();
        if (!isUserLoggedin) {
            Log.d(TAG, "User isn't logged in");
            return;
        }

        // Intercom pushes are passed to Intercom but processing does not return here, so they also
        // go through the routing below.
        if (IntercomModule.isIntercomPush(remoteMessage)) {
            IntercomModule.handleRemotePushMessage(getApplication(), remoteMessage);
        }

        String type = data.get("type");
        // Control messages are handled before any payload check and stop processing here. The
        // manager is initialized with this service before each such message is handed over.
        if (type != null && type.equals("controlPushNotification")) {
            ControlNotificationsManager.Initialize(this);
            ControlNotificationsManager.getInstance().onMessageDataReceived(this, data);
            return;
        }

        // A notification payload takes precedence. Its title and body are stored as a None-type
        // entry and sent to React, and that message's data map is not routed any further.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            DataNotificationsManager.getInstance().addNotification(this, new DataNotificationEntry(DataNotificationEntry.DataNotificationType.None.name(), title, body));
            BaseNotificationsManager.notifyReactNativeOnPushMessage(title, body);
        } else if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);

            // React Native is told about every data message, even a chat message that is then
            // suppressed below because its chat is open.
            BaseNotificationsManager.notifyReactNativeOnPushMessage(data);
            String chatUid = data.get("chatUid");
            // Messages that carry a chatUid take only the chat path. They never become update or
            // data entries and never trigger a live refresh.
            if (chatUid != null) {
                if (!isShouldHandleChatNotification(chatUid)) {
                    Log.d(TAG, "User is in this chat currently");
                    return;
                }

                ChatNotificationsManager.getInstance().onMessageDataReceived(this, data);
            } else {
                // Non-chat data is stored whole as JSON. It becomes an update entry if it passes
                // the update check, and a Data-type entry otherwise.
                if (UpdateNotificationsManager.getInstance().isUpdateNotificationEntry(data)) {
                    UpdateNotificationsManager
                            .getInstance()
                            .addNotification(this, new UpdateNotificationEntry(new JSONObject(data).toString()));
                } else {
                    DataNotificationsManager
                            .getInstance()
                            .addNotification(this, new DataNotificationEntry(DataNotificationEntry.DataNotificationType.Data.name(), new JSONObject(data).toString()));
                }

                handleLiveRefresh(data);
            }
        }
    }

    /**
     * Decides from the data map whether this was a new-content push. A JSONException leaves the
     * answer false, so no flag is set and no refresh runs.
     */
    private void handleLiveRefresh(Map<String, String> data) {
        boolean isNewContentMessage = false;
        try {
            isNewContentMessage = DataNotificationsManager.getInstance().isNewContentDataNotificationEntry(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isNewContentMessage) {
            // Records in common preferences that a new-content push arrived, then enqueues the
            // refresh.
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", true);
            sendDoLiveRefreshNotification();
        }
    }

    /**
     * Returns false only when chatUid is non-empty and equals the active chat recognizer. An empty
     * id or no active chat means the notification is handled. For example, chatUid "a" gives false
     * while chat "a" is active, and true while chat "b" is active.
     */
    private boolean isShouldHandleChatNotification(String chatUid) {
        if (TextUtils.isEmpty(chatUid)) {
            return true;
        }

        String activeChatRecognizer = FirebaseActiveChatManager.getInstance().getActiveChatRecognizer();
        if (activeChatRecognizer == null) {
            return true;
        }

        return !chatUid.equals(activeChatRecognizer);
    }

    private void sendDoLiveRefreshNotification() {
        // Targets the AppIntentService component explicitly with the live-refresh action, and
        // enqueues the work instead of starting the service directly.
        Intent intent = new Intent(this, AppIntentService.class);
        intent.setAction("com.elvero.connecteam.app_v2.info.common.services.action.doliverefresh");
        AppIntentService.enqueueWork(this, intent);
    }


    private static class AsyncTaskTokenSender extends AsyncTask<Void, Void, Void> {

        /**
         * The reference is weak, so a pending task does not keep its service or activity alive. If
         * the context is collected before the task runs, no tokens are sent.
         */
        private final WeakReference<Context> context;

        AsyncTaskTokenSender(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Context context = this.context.get();
            if (context != null) {
                String tokenAnotherFcm = "";
                try {
                    // A blocking fetch scoped to the sender id string resource and "FCM". On
                    // IOException the token stays empty, and the instance ID step still runs.
                    tokenAnotherFcm = FirebaseInstanceId.getInstance().getToken(context.getString(R.string.sender_id), "FCM");
                    Log.d(TAG, "tokenAnotherFcm: " + (TextUtils.isEmpty(tokenAnotherFcm) ? "empty" : "present"));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "tokenAnotherFcm: exception!", e);
                }

                // Copied into an effectively final local so the listener can capture it.
                String finalTokenAnotherFcm = tokenAnotherFcm;
                // The listener captures the strong local context, which keeps it reachable until
                // the instance ID task completes.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed instance ID lookup sends nothing, not even the
                                // sender-specific token already fetched.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                InstanceIdResult result = task.getResult();
                                if (result != null) {
                                    sendTokensToJs(context, finalTokenAnotherFcm, result.getToken());
                                }
                            }
                        });
            }

            return null;
        }
    }
}
