/*
 * Holds one chat message shown in a notification, with its chat, its sender and display flags.
 * fromJSONObject builds an entry from a push payload. buildReply builds the current user's own
 * reply, copying the chat fields of another entry. The getters feed the notification code. Entries
 * are Serializable so the stored per-chat lists can be saved and read back, and entryReplyTo links
 * a reply to the entry it answers and is serialized along with it.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class ChatMessageNotificationEntry implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved entries readable by Java serialization as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -5779355318429100631L;

    private String content;
    private String messageId;
    private long timestamp;
    private String chatTitle;
    private String chatId;
    private String chatType;
    private String chatColor;
    private String userName;
    private String userId;
    private String userColor;
    private String userProfileUrl;
    private String groupPictureUrl;
    private boolean isAnonymous;
    private boolean isSilent;
    private boolean shouldLog = false;
    /**
     * Set only by buildReply. A non-null value marks the entry as the current user's reply, and
     * the notification code then shows it under the current user rather than the original sender.
     */
    private ChatMessageNotificationEntry entryReplyTo;

    /**
     * Both "team" and "channel" count as group chats, with case ignored, so "Channel" is both a
     * group and a channel chat. Any other value, including an empty one, is treated as a
     * one-to-one chat.
     */
    public boolean isGroupChat() {
        return "team".equalsIgnoreCase(chatType) ||
                "channel".equalsIgnoreCase(chatType);
    }

    public boolean isChannelChat() {
        return "channel".equalsIgnoreCase(chatType);
    }

    /**
     * Returns null when json is null, when any of the chatMessage, chatInfo or user objects is
     * missing, or when there is neither a user id nor a name. Missing string fields come back as
     * empty strings from optString, not as null.
     */
    public static ChatMessageNotificationEntry fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }

        ChatMessageNotificationEntry entry = new ChatMessageNotificationEntry();

        JSONObject chatMessage = json.optJSONObject("chatMessage");
        JSONObject chatInfo = json.optJSONObject("chatInfo");
        JSONObject user = json.optJSONObject("user");
        if (chatMessage == null || chatInfo == null || user == null) {
            return null;
        }

        entry.content = chatMessage.optString("content");
        entry.messageId = chatMessage.optString("messageId");
        entry.timestamp = chatMessage.optLong("timestamp");

        entry.chatType = chatInfo.optString("type");
        entry.chatTitle = chatInfo.optString("title");
        entry.chatId = chatInfo.optString("conversationId");
        entry.chatColor = chatInfo.optString("initialColor");
        entry.isAnonymous = chatInfo.optBoolean("isAnonymous", false);
        entry.isSilent = chatInfo.optBoolean("isSilent", false);
        entry.groupPictureUrl = chatInfo.optString("groupPictureUrl");

        entry.userName = user.optString("name");
        entry.userId = user.optString("id");
        entry.userColor = user.optString("initialColor");
        // shouldLog is read from the top level of the payload, not from inside chatInfo or
        // chatMessage.
        entry.shouldLog = json.optBoolean("shouldLog", false);

        // A blank id such as "  " counts as missing. The id then falls back to the hash code of
        // the name, so "Ann" gets "65985", and two senders with equal names share an id.
        if (TextUtils.isEmpty(entry.userId) || TextUtils.isEmpty(entry.userId.trim())) {
            if (TextUtils.isEmpty(entry.userName)) {
                return null;
            } else {
                entry.userId = String.valueOf(entry.userName.hashCode());
            }
        }

        // userProfileUrl stays null when there is no profile object, unlike the other strings,
        // which default to empty.
        JSONObject profile = user.optJSONObject("profile");
        if (profile != null) {
            entry.userProfileUrl = profile.optString("url");
        }

        return entry;
    }

    /**
     * A reply by the current user to replyTo (null when that message is unknown), in the chat of
     * base, with a new message id and the current time.
     */
    static ChatMessageNotificationEntry buildReply(ChatMessageNotificationEntry base, ChatMessageNotificationEntry replyTo, String content, String userId, String userName) {
        // The sender comes from the arguments. The sender's color and profile URL stay unset, and
        // shouldLog stays false, so a reply is never sent to external logging.
        ChatMessageNotificationEntry entry = new ChatMessageNotificationEntry();
        entry.content = content;
        entry.messageId = UUID.randomUUID().toString();
        entry.timestamp = System.currentTimeMillis();
        entry.chatType = base.chatType;
        entry.chatTitle = base.chatTitle;
        entry.chatId = base.chatId;
        entry.chatColor = base.chatColor;
        entry.isAnonymous = base.isAnonymous;
        entry.isSilent = base.isSilent;
        entry.groupPictureUrl = base.groupPictureUrl;
        entry.userId = userId;
        entry.userName = userName;
        entry.entryReplyTo = replyTo;
        return entry;
    }

    public ChatMessageNotificationEntry getEntryReplyTo() {
        return entryReplyTo;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public String getChatId() {
        return chatId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An empty or unparsable value falls back to the theme's primary color. For example, "xyz"
     * makes Color.parseColor throw IllegalArgumentException and gets the fallback, while "#FF0000"
     * parses to opaque red.
     */
    public int getChatColor(Context context) {
        if (TextUtils.isEmpty(chatColor)) {
            return ThemeDataSourceManager.getInstance(context).primaryColor(context);
        }

        try {
            return Color.parseColor(chatColor);
        } catch (IllegalArgumentException e) {
            return ThemeDataSourceManager.getInstance(context).primaryColor(context);
        }
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public boolean shouldLog() {
        return shouldLog;
    }

    public String getGroupPictureUrl() {
        return groupPictureUrl;
    }
}
