package com.elvero.connecteam.app_v2.utils;

import com.elvero.connecteam.app_v2.info.InfoPageResponseData;
import com.elvero.connecteam.app_v2.networking.Contracts.GetObjectResponse;
import com.elvero.connecteam.app_v2.networking.Contracts.LoginResponse;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;
import com.elvero.connecteam.app_v2.networking.exceptions.MobiException;
import com.elvero.connecteam.app_v2.networking.exceptions.UpdateRequiredException;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the server's JSON replies into the contract objects. A reply that reports an error
 * ("error", or "updateRequired": true) throws instead of parsing.
 */
public class JsonHandler {

    /**
     * userId, token and loginToken are required (JSONException without them); the other fields
     * are optional.
     */
    public static LoginResponse ParseLoginResponse(JSONObject json) throws JSONException {
        checkForError(json);
        LoginResponse response = new LoginResponse();
        response.setUserId(json.getString("userId"));
        response.setToken(json.getString("token"));
        response.setLoginToken(json.getString("loginToken"));
        response.setUserFullName(json.optString("userFullName", null));
        response.setUserPhoneNumber(json.optString("userPhoneNumber", null));
        response.setUserType(json.optString("userType", null));
        response.setAdminActive(json.optBoolean("isAdminActive", false));
        JSONObject theme = json.optJSONObject("theme");
        if (theme != null) {
            response.setThemeData(new Gson().fromJson(theme.toString(), ThemeData.class));
        }
        return response;
    }

    /**
     * The refreshed login data comes in the login reply's form.
     */
    public static LoginResponse ParseUpdateLoginDataResponse(JSONObject json) throws JSONException {
        return ParseLoginResponse(json);
    }

    /**
     * The object's "data" holds the info page's "content" and its "settings" (as string values).
     */
    public static GetObjectResponse ParseGetObjectResponse(JSONObject json) throws JSONException {
        checkForError(json);
        JSONObject data = json.getJSONObject("data");
        Map<String, Object> settings = new HashMap<>();
        JSONObject settingsJson = data.optJSONObject("settings");
        if (settingsJson != null) {
            for (Iterator<String> keys = settingsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, settingsJson.getString(key));
            }
        }
        return new GetObjectResponse(new InfoPageResponseData(data.getString("content"), settings));
    }

    /**
     * The reply names the object it stored; returns its id.
     */
    public static String ParseSetObjectReponse(JSONObject json) throws JSONException {
        checkForError(json);
        return json.getString("objectId");
    }

    private static void checkForError(JSONObject json) {
        if (json.optBoolean("updateRequired", false)) {
            throw new UpdateRequiredException(json.optString("message"));
        }
        if (json.has("error") && !json.isNull("error")) {
            throw new MobiException(json.optString("error"));
        }
    }
}
