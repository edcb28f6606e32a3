/*
 * Stores caller-ID data received from React Native so that incoming phone numbers can be matched
 * to a caller. Everything lives in the private SharedPreferences file callerInformation. Each
 * phone number is a key whose value is a JSON string holding name and optional title and
 * avatarUrl, stored beside isEnabled, companyName and companyLogoUrl. setCallerIdInformation
 * rewrites the whole file, stopCallerInformation empties it, and getCallerJson looks a number up,
 * exactly first and then by phone-number comparison. The class is a lazily created singleton and
 * also requests the phone and call-log permissions the feature needs.
 */
package com.elvero.connecteam.app_v2.logic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvero.connecteam.app.R;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallerInfoLogic {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private volatile static CallerInfoLogic instance;

    private final String LOG_TAG = "CallerInformation";

    private CallerInfoLogic() {
    }

    public static CallerInfoLogic getInstance() {
        if (instance == null) {
            synchronized (CallerInfoLogic.class) {
                if (instance == null) {
                    instance = new CallerInfoLogic();
                }
            }
        }
        return instance;
    }

    /**
     * For example, name Ann, title Lead and a null avatarUrl give {"name":"Ann","title":"Lead"};
     * null optional fields are left out.
     */
    private String callerDetailsToString(String name, String title, String avatarUrl) throws JSONException {
        JSONObject callerDetails = new JSONObject();
        callerDetails.put("name", name);

        if (title != null) {
            callerDetails.put("title", title);
        }
        if (avatarUrl != null) {
            callerDetails.put("avatarUrl", avatarUrl);
        }

        return callerDetails.toString();
    }

    /**
     * Writes one preference per phone number, all holding the same caller JSON. A map lacking name
     * or numbers is skipped silently.
     */
    private void setCallerInformationInstance(SharedPreferences.Editor preferences, ReadableMap callerInformation) {
        if (false == (callerInformation.hasKey("name") && callerInformation.hasKey("numbers"))) {
            return;
        }

        final String name = callerInformation.getString("name");
        // title and avatarUrl are optional.
        final String title = callerInformation.hasKey("title") ? callerInformation.getString("title") : null;
        final String avatarUrl = callerInformation.hasKey("avatarUrl") ? callerInformation.getString("avatarUrl") : null;
        final ReadableArray numbers = callerInformation.getArray("numbers");
        if (numbers == null) {
            return;
        }

        // If two callers list the same number, the later map overwrites the earlier one, because
        // both write the same key.
        for (int i = 0; i < numbers.size(); i++) {
            String val;
            try {
                val = callerDetailsToString(name, title, avatarUrl);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "callerDetailsToString", e);
                continue;
            }
            preferences.putString(numbers.getString(i), val);
        }
    }

    /**
     * Clearing also removes isEnabled, so isCallerInfoEnabled returns false afterwards.
     */
    public void stopCallerInformation(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("callerInformation", Context.MODE_PRIVATE);

        final SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.clear();
        preferencesEditor.apply();
    }

    /**
     * Replaces the stored data wholesale: cleared entries are dropped and only the new list
     * remains once apply runs. If any step throws before apply, the exception is logged and
     * nothing is written.
     */
    public void setCallerIdInformation(final Context context, final ReadableArray callerList, final String companyName, final String companyLogoUrl) {
        try {
            final SharedPreferences preferences = context.getSharedPreferences("callerInformation", Context.MODE_PRIVATE);

            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.clear();
            preferencesEditor.putBoolean("isEnabled", true);

            preferencesEditor.putString("companyName", companyName);
            preferencesEditor.putString("companyLogoUrl", companyLogoUrl);

            for (int i = 0; i < callerList.size(); i++) {
                setCallerInformationInstance(preferencesEditor, callerList.getMap(i));
            }

            preferencesEditor.apply();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Asks only for the permissions not yet granted. Request code 1 comes back to the activity's
     * permission-result callback, and no dialog is shown when both are already granted.
     */
    public void requestCallerInfoPermissions(final Activity activity) {
        int readPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int readCallLog = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);

        List<String> permissions = new ArrayList<>();
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readCallLog != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }
        final int REQUEST_READ_PHONE_STATE = 1;

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                    REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Returns null when no stored number matches, the value is empty, or the text is not valid
     * JSON.
     */
    public JsonObject getCallerJson(final Context context, final String incomingNumber) {
        final String jsonStr = getJsonStringByPhoneNumber(context, incomingNumber);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JsonObject jsonObject;
        try {
            jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            Log.d(LOG_TAG, "Parse caller json", e);
            return null;
        }
        return jsonObject;
    }

    /**
     * An exact key match is used first. Otherwise every stored key is compared with
     * PhoneNumberUtils.compare, so the same digits written differently can still match. The scan
     * also covers the non-number keys. The first match in the map's iteration order is returned.
     */
    private String getJsonStringByPhoneNumber(final Context context, final String matchedNumber) {
        Log.d(LOG_TAG, "Get Caller name of  phoneNumber: " + matchedNumber);
        final SharedPreferences preferences = context.getSharedPreferences("callerInformation", Context.MODE_PRIVATE);
        if (!preferences.contains(matchedNumber)) {
            final List<String> numbers = new ArrayList<>(preferences.getAll().keySet());
            for (String currentDeviceNumber : numbers) {
                if (PhoneNumberUtils.compare(context, matchedNumber, currentDeviceNumber)) {
                    return preferences.getString(currentDeviceNumber, null);
                }
            }
            return null;
        }
        return preferences.getString(matchedNumber, null);
    }

    /**
     * False until setCallerIdInformation has run, and again after stopCallerInformation.
     */
    public boolean isCallerInfoEnabled(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("callerInformation", Context.MODE_PRIVATE);
        return preferences.getBoolean("isEnabled", false);
    }

    /**
     * Reads a boolean resource fixed in the app build, independent of the stored preferences.
     */
    public boolean isCallerIdAvailable(final Context context) {
        return context.getResources().getBoolean(R.bool.is_caller_id_enabled);
    }
}
