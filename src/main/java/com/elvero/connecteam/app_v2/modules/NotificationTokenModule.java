/*
 * Lets JS ask the messaging service to send the push tokens. They come back to JS as an event, not
 * as a return value.
 */
package com.elvero.connecteam.app_v2.modules;

import com.elvero.connecteam.app_v2.firebase.MyFirebaseMessagingService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

/**
 * JS asks for the push tokens; they arrive as the "notificationToken" event.
 */
public class NotificationTokenModule extends BaseModule {

    public NotificationTokenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NotificationTokenModule";
    }

    @ReactMethod
    public void sendToken() {
        // As the method name says, a token already sent is not sent again.
        MyFirebaseMessagingService.sendTokenIfNotSent(getReactApplicationContext());
    }
}
