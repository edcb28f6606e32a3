/*
 * Static helpers, mostly converting data between React Native bridge maps and arrays, Java maps
 * and lists, org.json objects, and Gson-parsed maps. The converters recurse into nesting: toMap,
 * toObject and toList call one another, and convertJsonToMap/convertJsonToArray and
 * convertMapToJson/convertArrayToJson each form a pair. The rest finds the store link, the app
 * version name, PendingIntent flags for newer Android, main-thread delays and random IDs.
 */
package com.elvero.connecteam.app_v2.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    @Nullable
    public static Bundle convertHashMapToBundle(HashMap<String, Object> data) {
        // Goes through a native ReadableMap, so the Bundle comes from React Native's own Arguments
        // conversion rather than a hand-written one.
        ReadableMap readableMap = Arguments.makeNativeMap(data);
        return Arguments.toBundle(readableMap);
    }

    public static HashMap<String, Object> toMap(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }

        com.facebook.react.bridge.ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        // An empty map also gives null, not an empty HashMap, so callers can't tell an empty
        // object from a missing one.
        if (!iterator.hasNextKey()) {
            return null;
        }

        HashMap<String, Object> result = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Object value = toObject(readableMap, key);
            // Keys whose value converts to null are left out, for example JS null, the string
            // "null", or a nested empty map.
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    @Nullable
    public static Object toObject(@Nullable ReadableMap readableMap, @NonNull String key) {

        if (readableMap == null) {
            return null;
        }

        ReadableType type = readableMap.getType(key);
        switch (type) {
            case Null:
                return null;
            case Boolean:
                return readableMap.getBoolean(key);
            case Number:
                // Can be int or double.
                double num = readableMap.getDouble(key);
                // Whole numbers become Integer: 3.0 gives 3, while 3.5 stays a Double. A value
                // beyond int range, such as 3e10, is clamped by the cast to 2147483647, fails the
                // equality test and stays a Double.
                int intNum = (int) num;
                if (num == intNum) return intNum;
                else return num;
            case String:
                String string = readableMap.getString(key);
                // The literal string "null" is treated like JS null, so toMap drops its key.
                return (string == null || string.equals("null")) ? null : string;
            case Map:
                return toMap(readableMap.getMap(key));
            case Array:
                return toList(readableMap.getArray(key));
            default:
                throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
        }
    }

    @Nullable
    public static List<Object> toList(@Nullable ReadableArray readableArray) {
        if (readableArray == null) {
            return null;
        }

        // Unlike toMap, nulls are kept so that indexes line up, and an empty array gives an empty
        // list rather than null. Strings are not checked for "null" here.
        List<Object> result = new ArrayList<>(readableArray.size());
        ReadableType type;
        for (int i = 0; i < readableArray.size(); i++) {
            type = readableArray.getType(i);
            switch (type) {
                case Null:
                    result.add(null);
                    break;
                case Boolean:
                    result.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Can be int or double.
                    double num = readableArray.getDouble(i);
                    int intNum = (int) num;
                    if (num == intNum) result.add(intNum);
                    else result.add(num);
                    break;
                case String:
                    result.add(readableArray.getString(i));
                    break;
                case Map:
                    // A nested empty map becomes a null element, because toMap returns null for
                    // it.
                    result.add(toMap(readableArray.getMap(i)));
                    break;
                case Array:
                    result.add(toList(readableArray.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with index: " + i + ".");
            }
        }
        return result;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // The package name belongs to the Play Store. If it isn't installed,
            // NameNotFoundException leaves installed false.
            PackageInfo info = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(packageManager);
            // A store app whose label is exactly "Market" counts as not installed.
            installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            // Play Store package not installed.
        }
        return installed;
    }

    public static String appVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup of the app's own package fails.
        return null;
    }

    @Nullable
    public static String storeUrl(Context context) {
        if (context == null) return null;
        String packageName = context.getApplicationContext().getPackageName();
        boolean isGooglePlayDevice = isGooglePlayInstalled(context);
        // The market: link opens the store app directly. Without it, the https link is returned so
        // a browser can open it.
        String url = isGooglePlayDevice ? "market://details?id=" + packageName : "https://play.google.com/store/apps/details?id=" + packageName;
        return url;
    }

    @Nullable
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        // Each call builds a new map, so the result isn't null despite the annotation. Malformed
        // access throws JSONException instead.
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // org.json gives Integer only for values that fit in an int.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // Catches JSONObject.NULL, which becomes the string "null", and Long values:
                // 3000000000 arrives as a Long and is stored as the string "3000000000".
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    @Nullable
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                // Same fallback as in the map converter, so nulls and Long values become strings
                // here too.
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * ReadableMap to JSONObject converter.
     */
    @Nullable
    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        // There is no null check here, unlike convertArrayToJson, so a null map throws.
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    // Map nulls are kept as JSONObject.NULL, so the key survives, whereas the
                    // array converter drops null entries.
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every number is stored as a double, so whole-number and fractional values
                    // take the same path.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * ReadableArray to JSONArray converter; null entries are skipped.
     */
    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        // A null array gives an empty JSONArray, so a nested null array becomes [] in the output.
        if (readableArray == null) {
            return array;
        }
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Skipped nulls shift later indexes: [1, null, 2] becomes a two-element array
                    // with 2 at index 1.
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

    public static HashMap<String, Object> parseJSONStringToMapOrNull(String jsonString) throws JsonParseException {
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic type, so Gson builds a HashMap. For values
        // typed as Object, Gson reads every JSON number as a Double, so {"n":1} gives 1.0.
        Type typeToken = new TypeToken<HashMap<String, Object>>() {}.getType();

        // A null input gives null, matching the "OrNull" in the name. Malformed JSON throws
        // JsonParseException.
        return gson.fromJson (jsonString, typeToken);
    }

    public static int adaptPendingIntentFlagsToMutable(int flags) {
        // FLAG_MUTABLE is added only on API 31 (S) and later, where a PendingIntent must declare
        // its mutability. On older versions the flags come back unchanged.
        return flags | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_MUTABLE : 0);
    }

    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * Runs callback on the main thread after the given number of seconds.
     */
    public static void delay(int seconds, final DelayCallback callback) {
        // Multiplying by 1000L does the math in long, so 3 gives 3000 ms. Each call creates its
        // own Handler and returns nothing, so a scheduled callback can't be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(callback::afterDelay, seconds * 1000L);
    }

    public static String generateRandomStringId() {
        // Random (version 4) UUID in its standard 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
}
