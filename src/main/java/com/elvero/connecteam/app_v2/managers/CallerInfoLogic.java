/*
 * Keeps caller-ID data in the "callerInformation" SharedPreferences file. setCallerIdInformation
 * replaces its contents with an enabled flag, company name and logo URL, plus one entry per phone
 * number. Each entry's value is a JSON string with the contact's name and an optional title and
 * avatar URL. getCallerJson finds a number by exact key, or else by PhoneNumberUtils comparison
 * against the stored keys, and parses the value with Gson. stopCallerInformation empties the file,
 * so isCallerInfoEnabled turns false, while permission requests and a resource flag decide whether
 * the feature can run at all.
 */
package com.elvero.connecteam.app_v2.managers;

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
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile CallerInfoLogic instance;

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
     * Example: name "N", title null, avatarUrl "u" gives {"name":"N","avatarUrl":"u"}; only
     * non-null optional fields are written.
     */
    private String callerDetailsToString(String name, String title, String avatarUrl) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        if (title != null) {
            json.put("title", title);
        }
        if (avatarUrl != null) {
            json.put("avatarUrl", avatarUrl);
        }
        return json.toString();
    }

    /**
     * Entries lacking "name" or "numbers" are skipped. Every number in an entry gets the same JSON
     * value, and a number that appears again later overwrites the earlier value. If building the
     * JSON fails, only that number is skipped.
     */
    private void setCallerInformationInstance(SharedPreferences.Editor editor, ReadableMap props) {
        if (!props.hasKey("name") || !props.hasKey("numbers")) {
            return;
        }

        String name = props.getString("name");
        // title and avatarUrl are optional.
        String title = props.hasKey("title") ? props.getString("title") : null;
        String avatarUrl = props.hasKey("avatarUrl") ? props.getString("avatarUrl") : null;
        ReadableArray numbers = props.getArray("numbers");

        if (numbers == null) return;

        for (int y = 0; y < numbers.size(); y++) {
            String phoneNumber = numbers.getString(y);
            try {
                String value = callerDetailsToString(name, title, avatarUrl);
                editor.putString(phoneNumber, value);
            } catch (JSONException e) {
                Log.e("CallerInformation", "callerDetailsToString", e);
            }
        }
    }

    /**
     * Removes everything, including "isEnabled", so lookups find nothing and the feature reads as
     * disabled; apply writes asynchronously.
     */
    public void stopCallerInformation(Context context) {
        SharedPreferences os = context.getSharedPreferences("callerInformation", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = os.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The previous file contents are replaced in full. If any step throws, for example on null
     * data, the exception is only logged and apply is never reached, so the stored data is left
     * unchanged.
     */
    public void setCallerIdInformation(Context context, ReadableArray data, String companyName, String companyLogoUrl) {
        try {
            SharedPreferences os = context.getSharedPreferences("callerInformation", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = os.edit();

            // clean the existing values
            editor.clear();

            // enabled = true from now
            editor.putBoolean("isEnabled", true);
            editor.putString("companyName", companyName);
            editor.putString("companyLogoUrl", companyLogoUrl);

            // persist the provided data
            for (int x = 0; x < data.size(); x++) {
                ReadableMap props = data.getMap(x);
                setCallerInformationInstance(editor, props);
            }

            editor.apply();
        } catch (Exception e){
            Log.e("CallerInformation", e.getLocalizedMessage());
        }
    }

    /**
     * Asks only for the permissions not yet granted, with request code 1, and makes no request
     * when both are held; the answer arrives at the activity's permission-result callback.
     */
    public void requestCallerInfoPermissions(Activity activity) {
        int readPhoneStateSelfPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
        int readCallLogSelfPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CALL_LOG);
        List<String> permissions = new ArrayList<>();
        if (readPhoneStateSelfPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readCallLogSelfPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
        }
    }


    /**
     * Returns null when no entry is found, the stored value is empty, or it is not valid JSON.
     */
    public JsonObject getCallerJson(Context ctx, String phoneNumber) {
        String json = getJsonStringByPhoneNumber(ctx, phoneNumber);

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            Log.d("CallerInformation", "Parse caller json", e);
            return null;
        }
    }

    private String getJsonStringByPhoneNumber(final Context context, final String phoneNumber) {
        Log.d("CallerInformation", "Get Caller name of  phoneNumber: " + phoneNumber);
        SharedPreferences os = context.getSharedPreferences("callerInformation", context.MODE_PRIVATE);
        String json = null;

        // An exact key match returns immediately without the slower comparison loop.
        if (os.contains(phoneNumber)) {
            //search exact match
            return os.getString(phoneNumber, null);
        } else {
            //search soft match - ignore country code
            List<String> options = new ArrayList<>(os.getAll().keySet());
            for (String option : options) {
                if (PhoneNumberUtils.compare(context, phoneNumber, option)) {
                    json = os.getString(option, null);
                    break;
                }
            }
        }

        return json;
    }

    /**
     * False until setCallerIdInformation has run, and again after stopCallerInformation.
     */
    public boolean isCallerInfoEnabled(Context context) {
        SharedPreferences os = context.getSharedPreferences("callerInformation", context.MODE_PRIVATE);
        return os.getBoolean("isEnabled", false);
    }

    /**
     * Comes from a build-time boolean resource and does not depend on the stored enabled flag.
     */
    public boolean isCallerIdAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.is_caller_id_enabled);
    }
}
