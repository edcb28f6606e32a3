/*
 * Copies feature flags from a React Native map into common preferences and reads them back; the
 * only flag handled is notification reply. The singleton holds no state of its own; the flag lives
 * in preferences, so it survives restarts and is shared with other code reading that key.
 */
package com.elvero.connecteam.app_v2.managers;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;

public class FeatureFlagsManager {

    private static volatile FeatureFlagsManager instance;

    private FeatureFlagsManager() {
    }

    public static FeatureFlagsManager getInstance() {
        if (instance == null) {
            synchronized (FeatureFlagsManager.class) {
                if (instance == null) {
                    instance = new FeatureFlagsManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null map is ignored, and a map without the key leaves the stored value as it was.
     */
    public void update(ReadableMap props) {
        Log.d("FeatureFlagsManager", "update: " + props);

        if (props == null) return;

        if (props.hasKey("isMobileNotificationReplyEnabled")) {
            boolean isNotificationReplyEnabled = props.getBoolean("isMobileNotificationReplyEnabled");

            Log.d("FeatureFlagsManager", "update: isNotificationReplyEnabled=" + isNotificationReplyEnabled );

            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_FF_FLAG_NOTIF_REPLY_ENABLED", isNotificationReplyEnabled);
        }
    }

    /**
     * False until update has stored a value.
     */
    public boolean isNotificationReplyEnabled() {
        return PreferencesDataManager.getInstance().getCommonPrefBool("PREF_FF_FLAG_NOTIF_REPLY_ENABLED", false);
    }
}
