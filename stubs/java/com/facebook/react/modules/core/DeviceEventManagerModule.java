// Stand-in for React Native's DeviceEventManagerModule: holds the device event emitter through which
// native code sends named events to JS. With no JS engine here, emitted events go to the listeners
// registered with RCTDeviceEventEmitter.addListener, as JS listeners would get them.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter implements JavaScriptModule {
        /** What a JS DeviceEventEmitter listener receives. */
        public interface Listener {
            void onEvent(String eventName, Object data);
        }

        private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<>();

        public static void addListener(Listener listener) {
            sListeners.add(listener);
        }

        public static void removeListener(Listener listener) {
            sListeners.remove(listener);
        }

        public void emit(String eventName, Object data) {
            for (Listener listener : sListeners) {
                listener.onEvent(eventName, data);
            }
        }
    }
}
