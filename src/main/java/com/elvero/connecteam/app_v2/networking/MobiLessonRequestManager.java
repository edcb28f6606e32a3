/*
 * Static helpers that build each app API call, hand it to ConnectionHandler, and turn the Volley
 * reply into OnRequestListener callbacks or a React Native event. Analytics calls (report hit,
 * create session, user became active) go to the BI path as JSON. Login and object get and set go
 * to the main API as form fields with tokens, and external logging posts JSON to the main API.
 * Failures are reduced to an HTTP status by responseCodeFromVolleyError. The get, set and logging
 * calls run inside a RetryableMethod and pass Volley errors to its OnError hook.
 */
package com.elvero.connecteam.app_v2.networking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.info.common.IContentResult;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.GetObjectResponse;
import com.elvero.connecteam.app_v2.networking.exceptions.MobiException;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.elvero.connecteam.app_v2.utils.JsonHandler;
import com.elvero.connecteam.app_v2.utils.RetryableMethod;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MobiLessonRequestManager {

    /**
     * onRequestStarted is called before the request is queued. The reply later leads to
     * onRequestCompleted, or to onRequestFailed with an HTTP status, where 0 means no status was
     * available.
     */
    public interface OnRequestListener {
        void onRequestCompleted(Object returnedObject);

        void onRequestFailed(int code);

        void onRequestStarted();
    }

    /**
     * Turns a Volley error into a status code. It returns the server's status when a response came
     * back and logs that response's body. It returns 401 for the no-challenge authentication
     * failure, and 0 otherwise, including for a null error. For example, a 500 reply gives 500 and
     * a timeout with no response gives 0.
     */
    private static int responseCodeFromVolleyError(VolleyError error) {
        int responseCode = 0;
        if (error != null) {
            if (error.networkResponse != null) {
                responseCode = error.networkResponse.statusCode;

                if (error.networkResponse.data != null) {
                    String errorBody = new String(error.networkResponse.data);
                    Log.e("MobiLessonRequestManage", "****** Volley Error:" + errorBody);
                }
            } else if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                // this authentication failure carries no response, so it is reported as 401
                responseCode = 401;
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        String errorBody = new String(error.networkResponse.data);
                        Log.e("MobiLessonRequestManage", "****** Volley Error:" + errorBody);
                    }
                }
            }
        }

        return responseCode;
    }

    /**
     * Short form for reporting an analytics hit with the stored session and client ids. Nothing is
     * sent while either id is empty, and a JSON failure is only logged, so callers get neither an
     * exception nor a result.
     */
    public static void performReportEventRequest(Context context, String type, String page, String category, String label, String value) {

        String sessionId = UserDataManager.getInstance().getAnalyticsSessionId();
        String clientId = UserDataManager.getInstance().getAnalyticsClientId();

        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(clientId)) {
            Log.d("MobiLessonRequestManage", "performReportEventRequest: empty sessionId/clientId");
            return;
        }

        try {
            performReportEventRequest(context, sessionId, clientId, type, page, category, label, value, null);
        } catch (JSONException e) {
            Log.e("MobiLessonRequestManage", "performReportEventRequest: JSONException", e);
        }
    }

    /**
     * Body for the BI ReportHit path: deviceId, clientId, sessionId and type at the top level,
     * plus a nested hit object. The hit object holds the hit time in epoch milliseconds as a
     * string and only those of page, category, label, value and userId that are non-empty. For
     * example, page "home" alone gives hit {clientHitStartTime, page}.
     */
    public static void performReportEventRequest(Context context, String sessionId, String clientId, String type, String page, String category, String label, String value, final OnRequestListener listener) throws JSONException {
        Map params = new HashMap();

        params.put("deviceId", DeviceInfoManager.getDeviceId(context));
        params.put("clientId", clientId);
        params.put("sessionId", sessionId);
        params.put("type", type);

        Map hitParams = new HashMap();
        hitParams.put("clientHitStartTime", String.valueOf(new Date().getTime()));
        if (!TextUtils.isEmpty(page)) {
            hitParams.put("page", page);
        }
        if (!TextUtils.isEmpty(category)) {
            hitParams.put("category", category);
        }
        if (!TextUtils.isEmpty(label)) {
            hitParams.put("label", label);
        }
        if (!TextUtils.isEmpty(value)) {
            hitParams.put("value", value);
        }
        // Unlike the other methods, this one allows a missing UserDataManager instance; the hit is
        // then sent without userId.
        String userId = (UserDataManager.getInstance() != null) ? UserDataManager.getInstance().getUserId() : null;
        if (!TextUtils.isEmpty(userId)) {
            hitParams.put("userId", userId);
        }
        // JSONObject(Map) copies the entries, so later changes to hitParams or params would not
        // reach the body.
        JSONObject hitObj = new JSONObject(hitParams);
        JSONObject requestBody = new JSONObject(params);
        requestBody.put("hit", hitObj);

        if (listener != null)
            listener.onRequestStarted();

        String url = String.format("%s%s", "Mobile/", "ReportHit/");

        // Uses a 20-second timeout with 3 retries. The reply is only logged, and the listener gets
        // null on completion.
        ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, url, Request.Method.POST, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("MobiLessonRequestManage", "ReportEvent response: " + response.toString());
                } catch (IllegalArgumentException e) {

                }
                if (listener != null)
                    listener.onRequestCompleted(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = responseCodeFromVolleyError(error);

                if (listener != null)
                    listener.onRequestFailed(code);
            }
        }, 3, 20000);
    }

    /**
     * Logs in again with the stored credentials (ConnectionHandler adds the tokens). The reply goes
     * to LoginManager.onLogin, which stores it and tells the listener; a failure gives the listener
     * the HTTP status (401 for refused credentials, 0 for no connection). A fast login makes a
     * single attempt.
     */
    public static void performLoginRequest(final Context context, final OnRequestListener listener, boolean fastLogin) throws JSONException {
        // The credentials come from UserDataManager's stored login keys and are sent as form
        // fields, so the server receives them next to scheme=Generic.
        Log.d("MobiLessonRequestManage", "Performing login request...");
        Map params = new HashMap();
        // Empty credentials are left out, so a login token alone can log in.
        String username = UserDataManager.getInstance().getLoginFirstKeyStr();
        if (!TextUtils.isEmpty(username)) {
            params.put("username", username);
        }
        String password = UserDataManager.getInstance().getLoginSecondKeyStr();
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }

        if (listener != null)
            listener.onRequestStarted();

        String url = String.format("%s%s", "Mobile/Client/", "Login/");

        // The path becomes "<server>/api/Mobile/Client/Login/". With a 3-second timeout and 3
        // retries, the listener may hear of a failure only after 3+6+12+24 = 45 seconds, while a
        // fast login gives up after 3 seconds.
        ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, url, Request.Method.POST, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("MobiLessonRequestManage", "login response recived");
                LoginManager.getInstance().onLogin(response, listener, context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = responseCodeFromVolleyError(error);

                if (listener != null)
                    listener.onRequestFailed(code);
            }
        }, fastLogin ? 0 : 3, 3000);
    }

    /**
     * Opens an analytics session. Body: deviceId, clientId, sessionId, plus userId and the last
     * page hit when known, sent to the BI path without token fields.
     */
    public static void performCreateSessionRequest(Context context, String sessionId, String clientId, String lastPage, final OnRequestListener listener) throws JSONException {
        // clientSessionStartTime is epoch milliseconds as a string, in the same form as
        // clientHitStartTime in hit reports.
        JSONObject requestBody = new JSONObject();
        requestBody.put("deviceId", DeviceInfoManager.getDeviceId(context));
        requestBody.put("clientId", clientId);
        requestBody.put("sessionId", sessionId);
        requestBody.put("clientSessionStartTime", String.valueOf(new Date().getTime()));
        if (!TextUtils.isEmpty(lastPage)) {
            requestBody.put("page", lastPage);
        }
        String userId = UserDataManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            requestBody.put("userId", userId);
        }

        if (listener != null)
            listener.onRequestStarted();

        String url = String.format("%s%s", "Mobile/", "CreateSession/");

        // Uses the same BI retry policy as hit reports. The reply is only logged, and the listener
        // gets null on success.
        ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, url, Request.Method.POST, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("MobiLessonRequestManage", "CreateSession response: " + response.toString());
                if (listener != null)
                    listener.onRequestCompleted(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = responseCodeFromVolleyError(error);

                if (listener != null)
                    listener.onRequestFailed(code);
            }
        }, 3, 20000);
    }

    /**
     * Fire-and-forget report that the logged-in user is active (after a login, or when the app
     * comes back). Goes to the BI path with the user, device and current analytics ids.
     */
    public static void performUserBecameActiveRequest(Context context) {
        // A JSON failure is logged and dropped. The caller gets no signal either way, and Volley
        // errors are only logged with their status.
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("deviceId", DeviceInfoManager.getDeviceId(context));
            // userId is put even when empty. A null value makes JSONObject.put remove the key, so
            // the field is then left out.
            requestBody.put("userId", UserDataManager.getInstance().getUserId());
            String clientId = UserDataManager.getInstance().getAnalyticsClientId();
            if (!TextUtils.isEmpty(clientId)) {
                requestBody.put("clientId", clientId);
            }
            String sessionId = UserDataManager.getInstance().getAnalyticsSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                requestBody.put("sessionId", sessionId);
            }
            requestBody.put("clientTime", String.valueOf(new Date().getTime()));

            String url = String.format("%s%s", "Mobile/", "UserBecameActive/");

            ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, url, Request.Method.POST, requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("MobiLessonRequestManage", "UserBecameActive response: " + response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("MobiLessonRequestManage", "UserBecameActive failed: " + responseCodeFromVolleyError(error));
                }
            }, 3, 20000);
        } catch (JSONException e) {
            Log.e("MobiLessonRequestManage", "performUserBecameActiveRequest: JSONException", e);
        }
    }

    /**
     * Reports to the logging endpoint that a chat notification arrived, tagged with its message
     * id. The JSON goes through AddJSONPostRequest, so the tokens are added to the top-level body
     * next to apiKey and log. Any exception, including one from a null entry, is logged and
     * swallowed.
     */
    public static void performExternalLoggingRequest(final ChatMessageNotificationEntry entry, final Context context) {
        try {

            JSONObject extra = new JSONObject();
            extra.put("messageId", entry.getMessageId());

            JSONObject log = new JSONObject();
            log.put("extra", extra);
            log.put("message", "Android app got new notification message");
            log.put("logging_level", "info");
            // status_code and logging_level are fixed values in the log record; they do not
            // reflect the outcome of this request.
            log.put("status_code", 200);
            log.put("external_timestamp", new Date().getTime());

            final JSONObject paramsJson = new JSONObject();
            paramsJson.put("apiKey", context.getString(R.string.notification_logger_api_key));
            paramsJson.put("log", log);

            Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: request: " + log);

            // Do runs once right away, and a Volley error is handed to RetryableMethod's OnError
            // with the context. paramsJson is built outside Do, so every run of Do sends the same
            // object, which AddJSONPostRequest extends with the tokens in place.
            new RetryableMethod() {
                @Override
                public void Do() {
                    try {
                        ConnectionHandler.GetInstance(context).AddJSONPostRequest(context, "ExternalServicesLoggingHandler/", Request.Method.POST, paramsJson, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: response: " + response.toString());

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: error on request-" + error.getMessage());
                                OnError(context);
                            }
                        }, 3, 3000);
                    } catch (Throwable e) {
                        // A failure to enqueue, such as the JSONException that AddJSONPostRequest
                        // declares, is logged and is not passed to OnError.
                        Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: AddJSONPostRequest", e);
                    }
                }
            }.Do();

        } catch (Throwable e) {
            Log.d("MobiLessonRequestManage", "performExternalLoggingRequest", e);
        }
    }

    /**
     * Fetches one content object by id from the admin GetObject path, sending the form fields
     * objectId and action=getObject. The reply callbacks call listener without a null check, so
     * callers pass one.
     */
    public static void performAdminGetObjectRequest(final String contentId, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage", "Performing get object request...");
        // params is final and built outside Do, so each run of Do sends the same map, which
        // AddJSONObjectRequest extends with scheme and tokens in place.
        final Map params = new HashMap();
        params.put("objectId", contentId);
        params.put("action", "getObject");

        if (listener != null)
            listener.onRequestStarted();

        new RetryableMethod() {
            @Override
            public void Do() {

                // This path is the only difference from performGetObjectRequest: Mobile/Admin/ in
                // place of Mobile/Client/.
                String url = String.format("%s%s", "Mobile/Admin/", "GetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, url, Request.Method.POST, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            // check that activity has not been destroyed
                            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                return;
                            }

                            // A reply that does not parse fails the listener (code 0), then goes
                            // to OnError.
                            GetObjectResponse getObjectResponse = JsonHandler.ParseGetObjectResponse(response);
                            // An IllegalArgumentException thrown by the listener lands in the last
                            // catch and is only logged, not reported as a failure.
                            listener.onRequestCompleted(getObjectResponse);
                            Log.d("MobiLessonRequestManage", "finished with get game request");


                        } catch (JSONException | MobiException e) {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());
                            listener.onRequestFailed(0);
                            OnError(context);
                        } catch (IllegalArgumentException e) {
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        // The status comes from responseCodeFromVolleyError, for example 401 for
                        // refused credentials, and then the error goes to the retry hook.
                        listener.onRequestFailed(responseCodeFromVolleyError(error));
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Same flow as performAdminGetObjectRequest against Mobile/Client/GetObject/. An Activity
     * context that is finishing drops the reply without any listener call, a parse failure gives
     * onRequestFailed(0), and Volley errors give the status.
     */
    public static void performGetObjectRequest(final String contentId, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage", "Performing get object request...");
        final Map params = new HashMap();
        params.put("objectId", contentId);
        params.put("action", "getObject");

        if (listener != null)
            listener.onRequestStarted();

        new RetryableMethod() {
            @Override
            public void Do() {

                String url = String.format("%s%s", "Mobile/Client/", "GetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, url, Request.Method.POST, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            // check that activity has not been destroyed
                            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                return;
                            }

                            GetObjectResponse getObjectResponse = JsonHandler.ParseGetObjectResponse(response);
                            listener.onRequestCompleted(getObjectResponse);
                            Log.d("MobiLessonRequestManage", "finished with get game request");


                        } catch (JSONException | MobiException e) {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());
                            // Parse failures report 0, the same code as a lost connection, so the
                            // listener sees both the same way.
                            listener.onRequestFailed(0);
                            OnError(context);
                        } catch (IllegalArgumentException e) {
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        listener.onRequestFailed(responseCodeFromVolleyError(error));
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Saves a content result for object id and, once the server confirms it, emits onSetObject
     * with completed=true to JS. A null or empty id sends nothing. contentResult must be non-null,
     * and the map it returns is changed in place by adding objectId, action, scheme and tokens.
     */
    public static void performSetObjectRequest(final Context context, final String id, final IContentResult contentResult) {

        if (id == null || id.isEmpty()) {
            return;
        }

        Log.d("MobiLessonRequestManage", "Performing set object request...");
        final Map params = contentResult.getResponseParams();
        params.put("objectId", id);
        params.put("action", "setObject");

        new RetryableMethod() {
            @Override
            public void Do() {

                String url = String.format("%s%s", "Mobile/Client/", "SetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, url, Request.Method.POST, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MobiLessonRequestManage", "setObject retuened - " + response.toString());
                        try {
                            // The reply is checked first, so JS is told completed only when the
                            // server stored the result. id must be a decimal int. Otherwise
                            // NumberFormatException, an IllegalArgumentException, lands in the
                            // first catch and no event is sent.
                            JsonHandler.ParseSetObjectReponse(response);
                            sendReactOnSetObjectEvent(Integer.parseInt(id), true);

                        } catch (IllegalArgumentException e) {
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        } catch (Exception e) {

                            if (e.getMessage() != null) {
                                Log.e("MobiLessonRequestManage", "Faild to set object: " + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("MobiLessonRequestManage", "an error has occured with the request (volley error) = " + error.getMessage());

                        // There is no listener here and no event with false is sent; only the log
                        // line and the retry hook see the failure.
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();

    }

    /**
     * Emits {contentId, completed} to JS as the onSetObject device event through the current React
     * context. When no React context exists yet, the event is dropped, not queued.
     */
    public static void sendReactOnSetObjectEvent(int contentId, boolean status) {
        WritableMap map = Arguments.createMap();
        map.putInt("contentId", contentId);
        map.putBoolean("completed", status);
        // Looks up the shared ReactInstanceManager through the application object, so no caller
        // context is needed.
        ReactContext reactContext = ReactManager.getInstance().getReactInstanceManager(ApplicationHolder.getApplication()).getCurrentReactContext();
        if (reactContext != null) {
            sendComplexParams(reactContext, "onSetObject", map);
        }
    }

    private static void sendComplexParams(ReactContext reactContext, String eventName, WritableMap map) {
        // JS receives the map as the payload of a DeviceEventEmitter listener registered under
        // eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, map);
    }
}
