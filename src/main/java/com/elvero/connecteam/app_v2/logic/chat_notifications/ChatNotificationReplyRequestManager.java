/*
 * Sends a reply typed into a chat notification to the server. ChatNotificationsManager builds the
 * reply entry; if there is no entry, or the entry does not point to a message it replies to,
 * failure is reported at once and nothing is sent. Otherwise a JSON body describing a text message
 * in the entry's conversation is POSTed to "Mobile/Chat/Message/", with the user's token as the
 * Authorization header when one exists. The outcome is reported back through onMessageReplySent
 * with the entry, or onMessageReplyFailed with the notification id. This covers a server response,
 * a request error and an exception thrown while building or queuing the request.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.ConnectionHandler;
import com.elvero.connecteam.app_v2.utils.RetryableMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChatNotificationReplyRequestManager {

    public static void performChatReplySending(Context ctx, String notificationId, String messageId, String replyText) {

        final String LOG_TAG = "ChatNotReplyReqMgr";
        final Context context = ctx;

        final ChatMessageNotificationEntry entryToSend = ChatNotificationsManager
                .getInstance()
                .buildNewReplyEntry(context, notificationId, messageId, replyText);
        // Both early exits report failure so the notification is not left waiting for a result.
        if (entryToSend == null) {
            ChatNotificationsManager.getInstance().onMessageReplyFailed(context, notificationId);
            Log.d(LOG_TAG, "performChatReplySending: no entryToSend");
            return;
        }

        // The reply must refer to the message it answers; without it the request is not built.
        if (entryToSend.getEntryReplyTo() == null) {
            Log.d(LOG_TAG, "performChatReplySending: no entryToTeply");
            ChatNotificationsManager.getInstance().onMessageReplyFailed(context, notificationId);
            return;
        }

        try {

            // build body
            final JSONObject body = new JSONObject();
            body.put("context", "push_notification");

            JSONObject message = new JSONObject();
            body.put("message", message);
            // The id, conversation and timestamp come from the built entry, not from the method's
            // parameters; replyText becomes the content.
            message.put("id", entryToSend.getMessageId());
            message.put("type", "text");
            message.put("content", replyText);
            message.put("taggedUsersIds", new JSONArray());
            message.put("conversationId", entryToSend.getChatId());
            message.put("withEveryoneTag", false);
            message.put("timestamp", entryToSend.getTimestamp());

            // build header
            final Map<String, String> params = new HashMap<>();
            // With no token the request is sent without an Authorization header at all.
            if (!TextUtils.isEmpty(UserDataManager.getInstance().getToken())) {
                params.put("Authorization", UserDataManager.getInstance().getToken());
            }

            Log.d(LOG_TAG, "performChatReplySending: request body: " + body);
            // Only the header names are logged, so the token value stays out of the log.
            Log.d(LOG_TAG, "performChatReplySending: request params: " + params.keySet());

            // The wrapper's Do is invoked once, right below; the numeric arguments 3 and 3000 are
            // passed through to ConnectionHandler unchanged.
            RetryableMethod repeatLoggedInHandler = new RetryableMethod() {
                @Override
                public void Do() {

                    try {
                        ConnectionHandler.GetInstance(context).AddJSONObjectRequestWithHeaders(context, "Mobile/Chat/Message/", Request.Method.POST,
                                body,
                                params,
                                response -> {
                                    // On success the whole entry is passed on, while every failure
                                    // path passes only the notification id.
                                    JSONObject jsonResponse = (JSONObject) response;
                                    Log.d(LOG_TAG, "performChatReplySending: response: " + jsonResponse.toString());
                                    ChatNotificationsManager.getInstance().onMessageReplySent(context, entryToSend);
                                },
                                error -> {
                                    Log.d(LOG_TAG, "performChatReplySending: error on request-" + error.getMessage());
                                    ChatNotificationsManager.getInstance().onMessageReplyFailed(context, notificationId);
                                },
                                3,
                                3000);
                    } catch (Throwable e) {
                        Log.d(LOG_TAG, "performChatReplySending: AddJSONPostRequest", e);
                        ChatNotificationsManager.getInstance().onMessageReplyFailed(context, notificationId);
                    }
                }
            };

            repeatLoggedInHandler.Do();
        } catch (Throwable e) {
            Log.d(LOG_TAG, "performChatReplySending", e);
            ChatNotificationsManager.getInstance().onMessageReplyFailed(context, notificationId);
        }
    }

}
