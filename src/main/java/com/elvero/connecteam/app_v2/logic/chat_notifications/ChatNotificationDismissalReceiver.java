/*
 * Reacts to the dismissal of a chat notification: the conversation id it reads under the
 * delete-intent key clears that chat's notification and its stored messages.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;

public class ChatNotificationDismissalReceiver extends BaseNotificationsManager.BaseNotificationDismissalReceiver {

    @Override
    protected void removeNotification(Context context, String notificationId) {
        // An empty id names no chat, so nothing is cleared.
        if (TextUtils.isEmpty(notificationId)) {
            return;
        }

        ChatNotificationsManager.getInstance().hideChatNotifications(context, notificationId);
    }

    @Override
    protected String getNotificationIdKey() {
        return "notification-delete-conversationId";
    }
}
