package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.utils.Utils;

/**
 * Receives the text typed into a chat notification's inline reply and sends it to the chat.
 */
public class ChatNotificationReplyReceiver extends BroadcastReceiver {
    public static final String KEY_REPLY_TEXT = "notification-reply-text";
    private static final String KEY_CONVERSATION_ID = "notification-reply-conversationId";
    private static final String KEY_MESSAGE_ID = "notification-reply-messageId";

    /**
     * The reply action of the chat chatId, answering messageId.
     */
    static NotificationCompat.Action buildReplyAction(Context context, String chatId, String messageId) {
        Intent intent = new Intent(context, ChatNotificationReplyReceiver.class);
        // The chatId in the action keeps the reply intents of different chats distinct.
        intent.setAction("com.ct.action.reply.notification" + chatId);
        intent.putExtra(KEY_CONVERSATION_ID, chatId);
        intent.putExtra(KEY_MESSAGE_ID, messageId);
        // The typed text is filled into the intent, so it must stay mutable.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));

        String label = context.getString(R.string.chat_notification_reply_label);
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY_TEXT).setLabel(label).build();
        return new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send, label, pendingIntent)
                .addRemoteInput(remoteInput)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .build();
    }

    /**
     * Empty text sends nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence replyText = results == null ? null : results.getCharSequence(KEY_REPLY_TEXT);
        if (TextUtils.isEmpty(replyText)) {
            return;
        }

        ChatNotificationReplyRequestManager.performChatReplySending(context.getApplicationContext(),
                intent.getStringExtra(KEY_CONVERSATION_ID), intent.getStringExtra(KEY_MESSAGE_ID), replyText.toString());
    }
}
