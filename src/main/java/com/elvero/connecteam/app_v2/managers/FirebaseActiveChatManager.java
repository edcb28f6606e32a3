/*
 * Keeps one process-wide record of which chat is currently active, by its recognizer string.
 * Setting a non-empty recognizer also hides that chat's notifications through
 * ChatNotificationsManager. Removal clears the record only when the given recognizer equals the
 * stored one, so a screen that is closing cannot erase a newer chat that was set after it.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;

public class FirebaseActiveChatManager {

    private static volatile FirebaseActiveChatManager instance;

    private String mChatRecognizer;

    private FirebaseActiveChatManager() {

    }

    public static FirebaseActiveChatManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseActiveChatManager.class) {
                if (instance == null) {
                    instance = new FirebaseActiveChatManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    /**
     * A null or empty recognizer still overwrites the stored value, which clears it, but touches
     * no notifications.
     */
    public void setActiveChatRecognizer(Context context, String chatRecognizer) {
        mChatRecognizer = chatRecognizer;
        if (!TextUtils.isEmpty(mChatRecognizer)) {
            ChatNotificationsManager.getInstance().hideChatNotifications(context, mChatRecognizer);
        }
    }

    public void removeActiveChatRecognizer(String recognizer) {
        if (!TextUtils.isEmpty(recognizer) && recognizer.equals(mChatRecognizer)) {
            mChatRecognizer = null;
        }
    }

    public String getActiveChatRecognizer() {
        return mChatRecognizer;
    }
}
