package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.logic.FirebaseActiveChatManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * JS tells which chat is open, so pushes for that chat show no notification.
 */
public class ChatModule extends BaseModule {

    public ChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChatModule";
    }

    /**
     * Also hides the chat's notifications.
     */
    @ReactMethod
    public void setActiveChat(String chatId) {
        FirebaseActiveChatManager.getInstance().setActiveChatRecognizer(getReactApplicationContext(), chatId);
    }

    /**
     * Clears the active chat only when it is chatId.
     */
    @ReactMethod
    public void removeActiveChat(String chatId) {
        FirebaseActiveChatManager.getInstance().removeActiveChatRecognizer(chatId);
    }
}
