/*
 * Holds one login-data JSON blob and turns it into Bundles for callers, storing it in common
 * preferences under PREF_LOGIN_DATA_KEY_STR. Because the blob is stored, get() can rebuild the
 * instance from storage when none is in memory. The bundle builders parse the blob with Gson into
 * a map and place it under "data", and can add a push payload under "data"/"pushContent". That
 * payload comes either from the caller or, when the deep-linking flag is set, from a stored
 * payload or else the reminder content. A stored payload is removed once it has been delivered.
 * clear() only marks the instance so that the next setInstance replaces it.
 */
package com.elvero.connecteam.app_v2.info.common.DataObjects;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AppData {

    private static AppData mInstance;
    // Set by clear() so the next non-null setInstance builds a new instance; get() ignores it and
    // keeps returning the cleared instance until then.
    private static boolean mIsCleared;
    private final String jsonBlob;

    // Persisting the blob here is what lets get() restore it after the in-memory instance is gone;
    // nothing is written if the blob is null or the preferences manager is not yet available.
    private AppData(String jsonBlob) {
        this.jsonBlob = jsonBlob;
        if (jsonBlob != null && PreferencesDataManager.getInstance() != null) {
            PreferencesDataManager.getInstance().setCommonPrefString("PREF_LOGIN_DATA_KEY_STR", jsonBlob);
        }
    }

    // A null blob is ignored. While a non-cleared instance exists, a new blob is dropped rather
    // than replacing it.
    public static void setInstance(String jsonBlob) {
        if (jsonBlob != null) {
            if (mInstance == null || mIsCleared) {
                synchronized (AppData.class) {
                    if (mInstance == null || mIsCleared) {
                        mInstance = new AppData(jsonBlob);
                        mInstance.init();
                        mIsCleared = false;
                    }
                }
            }
        }
    }

    // May still return null: when no blob was ever stored the stored value is null and setInstance
    // ignores it.
    public static AppData get() {
        if (mInstance == null && PreferencesDataManager.getInstance() != null) {
            String jsonBlob = PreferencesDataManager.getInstance().getCommonPrefString("PREF_LOGIN_DATA_KEY_STR");
            setInstance(jsonBlob);
        }
        return mInstance;
    }

    public boolean isShouldDoDeepLinking() {
        return PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    public void removeShouldHandleDeepLink() {
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    private void init() {
    }

    // Returns an empty Bundle when there is no blob or it parses to null. A JSONException while
    // reading the payload is printed and treated as no payload.
    public Bundle getComponentsWithPushContentDataBundle(Context context) {
        Bundle bundleToReturn = new Bundle();
        if (jsonBlob == null) {
            return bundleToReturn;
        }
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> hashMap = new Gson().fromJson(jsonBlob, type);
        if (hashMap == null) {
            return bundleToReturn;
        }

        if (isShouldDoDeepLinking()) {
            String pushContentJsonStr = null;
            try {
                pushContentJsonStr = getPushContent(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When the flag is set but no payload is found, the flag stays set, so a later call
            // tries again.
            if (!TextUtils.isEmpty(pushContentJsonStr)) {
                // saving the push content to the data
                HashMap<String, Object> pushParamsMap = parsePushContent(pushContentJsonStr);
                hashMap.put("pushContent", pushParamsMap);

                // Clears the flag and stored payloads so the same push content is added only once.
                removePushPayloadFromPrefs();
            }
        }

        bundleToReturn.putBundle("data", Utils.convertHashMapToBundle(hashMap));

        return bundleToReturn;
    }

    // The whole blob under "data", without any push content; empty when there is no blob.
    public Bundle getComponentsBundle() {
        Bundle bundleToReturn = new Bundle();
        HashMap<String, Object> hashMap = jsonBlob == null ? null
                : new Gson().<HashMap<String, Object>>fromJson(jsonBlob, new TypeToken<HashMap<String, Object>>() {
                }.getType());
        if (hashMap != null) {
            bundleToReturn.putBundle("data", Utils.convertHashMapToBundle(hashMap));
        }
        return bundleToReturn;
    }

    // A push payload handed in by the caller goes under "data"/"pushContent"; with none, the
    // pending one (if any) is used as in the one-argument form.
    public Bundle getComponentsWithPushContentDataBundle(Context context, String pushContentJsonStr) {
        // A null payload falls back to the pending one, which also clears the stored payload if
        // one was used.
        if (pushContentJsonStr == null) {
            return getComponentsWithPushContentDataBundle(context);
        }
        Bundle bundleToReturn = getComponentsBundle();
        // With no blob there is no "data" bundle, so the given payload is dropped; this path never
        // touches the stored flag or payloads.
        Bundle data = bundleToReturn.getBundle("data");
        if (data != null) {
            data.putBundle("pushContent", Utils.convertHashMapToBundle(parsePushContent(pushContentJsonStr)));
        }
        return bundleToReturn;
    }

    // Example: {"messages":"[{\"k\":1}]"} yields a map of the first message, {k=1}; any other
    // shape yields the whole parsed map.
    public static HashMap parsePushContent(String pushContentJsonStr) {
        HashMap<String, Object> pushParamsMap = new Gson().fromJson(pushContentJsonStr, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return getPushContentMessage(pushParamsMap);
    }

    private static HashMap getPushContentMessage(HashMap pushParamsMap) {
        if (pushParamsMap != null) {
            Object messages = pushParamsMap.get("messages");
            // Only a string holding JSON array text is unwrapped; if the first element is not an
            // object, the array is empty or the text does not parse, the whole map is returned.
            if (messages instanceof String) {
                try {
                    JSONArray messagesArray = new JSONArray((String) messages);
                    if (messagesArray.length() > 0) {
                        JSONObject json = messagesArray.optJSONObject(0);
                        if (json != null) {
                            return Utils.toMap(Utils.convertJsonToMap(json));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("AppData", "getPushContentMessage: " + pushParamsMap, e);
                }
            }
        }
        return pushParamsMap;
    }

    private String getPushContent(Context context) throws JSONException {
        String pushContent;
        // A stored push payload takes priority; reminder content is used only when that is null or
        // empty.
        pushContent = PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");

        if (TextUtils.isEmpty(pushContent)) {
            pushContent = RemindersManager.getInstance().getReminderContent();
        }

        return pushContent;
    }

    public void removePushPayloadFromPrefs() {
        removeShouldHandleDeepLink();
        // Both stored payload keys are removed along with the flag.
        PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");
        PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA");
    }

    public void clear() {
        mIsCleared = true;
    }
}
