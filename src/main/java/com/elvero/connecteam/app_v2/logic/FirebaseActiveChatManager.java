/*
 * Process-wide singleton that remembers which chat is currently open. Setting a non-empty
 * recognizer hides that chat's notifications through ChatNotificationsManager. Removal clears the
 * stored value only when the id matches, so a late removal for an older chat leaves a newer one in
 * place.
 */
package com.elvero.connecteam.app_v2.logic;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;

public class FirebaseActiveChatManager {

    private String mChatRecognizer;
    private volatile static FirebaseActiveChatManager instance;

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
     * Null or empty values are stored too, but nothing is hidden for them.
     */
    public void setActiveChatRecognizer(final Context context, final String chatRecognizer) {
        mChatRecognizer = chatRecognizer;
        if (!TextUtils.isEmpty(chatRecognizer)) {
            ChatNotificationsManager.getInstance().hideChatNotifications(context, chatRecognizer);
        }
    }

    /**
     * For example, with chat B active, removing A does nothing and removing B clears it.
     */
    public void removeActiveChatRecognizer(final String chatId) {
        if (!TextUtils.isEmpty(chatId) && chatId.equals(mChatRecognizer)) {
            mChatRecognizer = null;
        }
    }

    public String getActiveChatRecognizer() {
        return mChatRecognizer;
    }
}
