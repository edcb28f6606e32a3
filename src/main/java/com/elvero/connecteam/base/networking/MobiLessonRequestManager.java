/*
 * Builds the parameters for the app's server calls and hands them to the shared ConnectionHandler:
 * fetching or saving a content object, reporting analytics hits and logging notification arrivals
 * to an external logging endpoint. Object and logging requests run inside a RetryableMethod, whose
 * OnError is called after a failed reply and, for fetches, after an unparsable one; analytics hits
 * rely on Volley's own retries only. Callers track progress through OnRequestListener, which gets
 * onRequestStarted before the request is queued and later a completion or failure callback. A
 * successful save is also sent to the React Native side as an "onSetObject" event.
 */
package com.elvero.connecteam.base.networking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.DeviceInfoManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.elvero.connecteam.app_v2.info.common.IContentResult;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.GetObjectResponse;
import com.elvero.connecteam.app_v2.networking.exceptions.MobiException;
import com.elvero.connecteam.app_v2.utils.JsonHandler;
import com.elvero.connecteam.app_v2.utils.RetryableMethod;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiLessonRequestManager
{
    /**
     * Callback contract: onRequestStarted comes before the request is queued; onRequestFailed
     * receives an HTTP status, 401 for the bare authentication-failure message, or 0 when no code
     * is known or the reply did not parse.
     */
    public interface OnRequestListener
    {
        void onRequestStarted();

        void onRequestCompleted(Object result);

        void onRequestFailed(int statusCodeOrZeroForNotSpecifiedErrorCode);
    }

    /**
     * Fetches an object through the admin path "Mobile/Admin/GetObject/" and otherwise matches
     * performGetObjectRequest; gameId is sent as "objectId" with action "getObject".
     */
    public static void performAdminGetObjectRequest(final String gameId, final Context context, final OnRequestListener onRequestListener)
    {
        Log.d("MobiLessonRequestManage", "Performing get object request...");

        // The map is built once, outside Do, so every run of Do sends the same objectId and
        // action.
        final Map params = new HashMap<>();
        params.put("objectId", gameId);
        params.put("action", "getObject");

        if (onRequestListener != null) {
            // Start is reported here, outside Do, so a further run of Do does not report it again.
            onRequestListener.onRequestStarted();
        }

        new RetryableMethod()
        {
            @Override
            public void Do()
            {
                String api = String.format("%s%s", "Mobile/Admin/", "GetObject/");

                // Sent as a form-encoded POST with token fields added by AddJSONObjectRequest, a
                // 3000 ms timeout and 3 Volley retries.
                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, api, Request.Method.POST, params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            //the request may return after the calling activity has finished
                            if ((context instanceof Activity)
                                    && ((Activity) context).isFinishing())
                            {
                                // Returning here means the listener gets neither a completion nor
                                // a failure for this request, and OnError is not called.
                                Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                return;
                            }

                            // A reply that does not parse fails the listener (code 0), then goes
                            // to OnError.
                            GetObjectResponse getObjectResponse = JsonHandler.ParseGetObjectResponse(response);
                            if (onRequestListener != null) {
                                onRequestListener.onRequestCompleted(getObjectResponse);
                            }
                            Log.d("MobiLessonRequestManage", "finished with get game request");

                        }
                        catch (JSONException | MobiException je)
                        {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + je.getMessage());
                            if (onRequestListener != null) {
                                onRequestListener.onRequestFailed(0);
                            }

                            //call the shared onError method to retry/fail etc
                            OnError(context);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // An IllegalArgumentException from anywhere in the try, including from
                            // the listener's own callbacks, is only logged; no failure is reported
                            // and OnError is not called.
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        if (onRequestListener != null) {
                            // responseCodeFromVolleyError turns the error into the code passed to
                            // the listener, such as 404 when the server answered 404, or 0 for a
                            // timeout with no reply.
                            onRequestListener.onRequestFailed(responseCodeFromVolleyError(error));
                        }

                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Client version of the object fetch: it posts to "Mobile/Client/GetObject/" with the same
     * parameters, callbacks and retry settings as the admin one.
     */
    public static void performGetObjectRequest(final String gameId, final Context context, final OnRequestListener onRequestListener)
    {
        Log.d("MobiLessonRequestManage", "Performing get object request...");

        final Map params = new HashMap<>();
        params.put("objectId", gameId);
        params.put("action", "getObject");

        if (onRequestListener != null) {
            onRequestListener.onRequestStarted();
        }

        new RetryableMethod()
        {
            @Override
            public void Do()
            {
                String api = String.format("%s%s", "Mobile/Client/", "GetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, api, Request.Method.POST, params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            //the request may return after the calling activity has finished
                            if ((context instanceof Activity)
                                    && ((Activity) context).isFinishing())
                            {
                                Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                return;
                            }

                            GetObjectResponse getObjectResponse = JsonHandler.ParseGetObjectResponse(response);
                            if (onRequestListener != null) {
                                onRequestListener.onRequestCompleted(getObjectResponse);
                            }
                            Log.d("MobiLessonRequestManage", "finished with get game request");

                        }
                        catch (JSONException | MobiException je)
                        {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + je.getMessage());
                            if (onRequestListener != null) {
                                onRequestListener.onRequestFailed(0);
                            }

                            //call the shared onError method to retry/fail etc
                            OnError(context);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // As in the admin fetch, this catch only logs and reports nothing to
                            // the listener.
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        if (onRequestListener != null) {
                            onRequestListener.onRequestFailed(responseCodeFromVolleyError(error));
                        }

                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Saves a content result under objectId and, on success, notifies React; a null or empty
     * objectId returns at once with no request and no event.
     */
    public static void performSetObjectRequest(final Context context, final String objectId, IContentResult contentResult)
    {
        if (objectId == null || objectId.isEmpty())
            return;

        Log.d("MobiLessonRequestManage", "Performing set object request...");

        // The map comes from contentResult and gains objectId and action in place, so
        // contentResult must be non-null and its map must accept puts.
        final Map params = contentResult.getResponseParams();
        params.put("objectId", objectId);
        params.put("action", "setObject");

        new RetryableMethod()
        {
            @Override
            public void Do()
            {
                String api = String.format("%s%s", "Mobile/Client/", "SetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, api, Request.Method.POST, params, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.d("MobiLessonRequestManage", "setObject retuened - " + response.toString());

                        try
                        {
                            // Integer.parseInt throws NumberFormatException, a subclass of
                            // IllegalArgumentException, so a non-numeric objectId such as "abc"
                            // lands in the first catch and no event is sent.
                            int contentId = Integer.parseInt(objectId);
                            // The response is parsed first, so the event is sent only when the
                            // server stored the result.
                            JsonHandler.ParseSetObjectReponse(response);
                            sendReactOnSetObjectEvent(contentId, true);
                        }
                        catch (IllegalArgumentException e)
                        {
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");

                        }
                        catch (Exception e)
                        {

                            // Any other exception from the parse step is logged only when it has a
                            // message; this path neither sends the event nor calls OnError, so a
                            // rejected save is not retried here.
                            if (e.getMessage() != null)
                            {
                                Log.e("MobiLessonRequestManage", "Faild to set object: " + e.getMessage());
                            }

                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e("MobiLessonRequestManage", "an error has occured with the request (volley error) = " + error.getMessage());
                        // Only transport errors reach OnError here, and this request has no
                        // listener to inform.
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Example: id 42 with true sends "onSetObject" to JavaScript with {contentId: 42, completed:
     * true}.
     */
    public static void sendReactOnSetObjectEvent(int id, boolean isCompleted)
    {
        WritableMap params = Arguments.createMap();
        params.putInt("contentId", id);
        params.putBoolean("completed", isCompleted);
        ReactInstanceManager instanceManager = ReactManager.getInstance().getReactInstanceManager(ApplicationHolder.getApplication());
        ReactContext reactContext = instanceManager.getCurrentReactContext();
        // With no running React context, the event is dropped rather than kept for later.
        if (reactContext != null)
            sendComplexParams(reactContext, "onSetObject", params);
    }

    private static void sendComplexParams(ReactContext reactContext, String eventName, WritableMap complexParams)
    {
        // RCTDeviceEventEmitter delivers the named event to JavaScript code subscribed through
        // DeviceEventEmitter.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, complexParams);
    }

    private static int responseCodeFromVolleyError(final VolleyError error)
    {
        if(error != null)
        {
            int errorLoggedStatusCode = 0;
            // When the server replied, its own status code is used, and its body is logged as a
            // String in the platform charset.
            if(error.networkResponse != null)
            {
                errorLoggedStatusCode = error.networkResponse.statusCode;
                if (error.networkResponse.data != null)
                {
                    Log.e("MobiLessonRequestManage", "****** Volley Error:" + new String(error.networkResponse.data));
                }
            }
            else if (error.getMessage() != null && (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")))
            {
                // With no reply at all, only this exact exception message maps to 401; any other
                // error without a reply, such as a timeout, stays 0.
                errorLoggedStatusCode = 401;
                if (error.networkResponse != null)
                {
                    if (error.networkResponse.data != null)
                    {
                        Log.e("MobiLessonRequestManage", "****** Volley Error:" + new String(error.networkResponse.data));
                    }
                }
            }

            return errorLoggedStatusCode;
        }

        // A null error also gives 0.
        return 0;
    }

    public static void performReportEventRequest(final Context context, final String type, final String page, final String category, final String label, final String value)
    {
        // This short form reads the analytics ids from UserDataManager and sends nothing when
        // either one is empty, so hits made before a session exists are skipped.
        String sessionId = UserDataManager.getInstance().getAnalyticsSessionId();
        String clientId = UserDataManager.getInstance().getAnalyticsClientId();

        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(clientId))
        {
            Log.d("MobiLessonRequestManage", "performReportEventRequest: empty sessionId/clientId");
            return;
        }

        try
        {
            // No listener is passed, so the outcome shows only in the log; a JSONException from
            // building the body is caught and logged here.
            performReportEventRequest(context, sessionId, clientId, type, page, category, label, value, null);
        }
        catch (JSONException e)
        {
            Log.e("MobiLessonRequestManage", "performReportEventRequest: JSONException", e);
        }
    }

    public static void performReportEventRequest(final Context context, String sessionId, String clientId, final String type, final String page, final String category, final String label, final String value, final OnRequestListener listener) throws JSONException
    {
        // Body shape: top-level deviceId, clientId, sessionId and type, plus a nested "hit" object
        // built below.
        final Map clientInfoParams = new HashMap<>();
        clientInfoParams.put("deviceId", DeviceInfoManager.getDeviceId(context));
        clientInfoParams.put("clientId", clientId);
        clientInfoParams.put("sessionId", sessionId);
        clientInfoParams.put("type", type);

        final Map hitParams = new HashMap();
        // Epoch milliseconds as a string, taken when the hit is built, not when it is sent.
        hitParams.put("clientHitStartTime", String.valueOf(new Date().getTime()));

        // Optional fields are left out entirely when null or empty, rather than sent as empty
        // strings.
        if (!TextUtils.isEmpty(page))
        {
            hitParams.put("page", page);
        }

        if (!TextUtils.isEmpty(category))
        {
            hitParams.put("category", category);
        }

        if (!TextUtils.isEmpty(label))
        {
            hitParams.put("label", label);
        }

        if (!TextUtils.isEmpty(value))
        {
            hitParams.put("value", value);
        }

        String userId;
        // userId is added only when a UserDataManager instance exists and returns a non-empty id.
        if (UserDataManager.getInstance() != null)
        {
            userId = UserDataManager.getInstance().getUserId();
        }
        else
        {
            userId = null;
        }
        if (!TextUtils.isEmpty(userId))
        {
            hitParams.put("userId", userId);
        }

        // Example: type "event", page "home" and no other optional values give {deviceId,
        // clientId, sessionId, type: "event", hit: {clientHitStartTime, page: "home"}}, with
        // userId added inside hit when known.
        JSONObject paramsJSON = new JSONObject(clientInfoParams);
        paramsJSON.put("hit", new JSONObject(hitParams));

        if (listener != null)
        {
            listener.onRequestStarted();
        }

        String api = String.format("%s%s", "Mobile/", "ReportHit/");
        // Goes to the /bi/api/ path with no token fields and no RetryableMethod, using 3 Volley
        // retries and a 20000 ms timeout.
        ConnectionHandler.GetInstance(context).BI_AddJSONPostRequest(context, api, Request.Method.POST, paramsJSON,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try
                        {
                            Log.d("MobiLessonRequestManage", "ReportEvent response: " + jsonObject.toString());
                        }
                        catch (IllegalArgumentException iae)
                        {
                            //event reporting failed, but we still want to report it to the listener and let his continue the code execution
                        }

                        if (listener != null)
                        {
                            // Completion carries null and is reported for any reply, since the
                            // body is only logged.
                            listener.onRequestCompleted(null);
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Failure uses the same status-code mapping as the object requests; hits
                        // never call OnError.
                        int errorLoggedStatusCode = responseCodeFromVolleyError(error);
                        if (listener != null)
                        {
                            listener.onRequestFailed(errorLoggedStatusCode);
                        }
                    }
                }, 3, 20000);
    }

    /**
     * Posts a notification-arrival log entry carrying the message id to
     * "ExternalServicesLoggingHandler/" under /api/; any exception while building or queueing it
     * is logged and swallowed, so the caller never sees a failure.
     */
    public static void performExternalLoggingRequest(ChatMessageNotificationEntry entry, Context context)
    {
        try
        {
            final JSONObject extra = new JSONObject();
            extra.put("messageId", entry.getMessageId());

            final JSONObject log = new JSONObject();
            log.put("extra", extra);
            log.put("message", "Android app got new notification message");
            log.put("logging_level", "info");
            log.put("status_code", 200);
            log.put("external_timestamp", new Date().getTime());

            // Body shape: {apiKey, log: {extra: {messageId}, message, logging_level: "info",
            // status_code: 200, external_timestamp}}, where external_timestamp is epoch
            // milliseconds from when the entry was built.
            final JSONObject paramsJson = new JSONObject();
            paramsJson.put("apiKey", context.getString(R.string.notification_logger_api_key));
            paramsJson.put("log", log);

            Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: request: " + paramsJson);

            new RetryableMethod()
            {
                @Override
                public void Do()
                {
                    try
                    {
                        // AddJSONPostRequest adds token and loginToken into paramsJson itself, so
                        // a later run of Do reuses the same object and overwrites those keys.
                        ConnectionHandler.GetInstance(context).AddJSONPostRequest(context, "ExternalServicesLoggingHandler/",
                                Request.Method.POST, paramsJson, response ->
                                {
                                    Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: response: " + response.toString());
                                }, error ->
                                {
                                    // Only transport errors lead to OnError; a successful reply is
                                    // just logged.
                                    Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: error on request-" + error.getMessage());

                                    //call the shared onError method to retry/fail etc
                                    OnError(context);
                                }, 3, 3000);
                    }
                    catch (Throwable t)
                    {
                        // Catches anything thrown while queueing, so it does not leave this run of
                        // Do.
                        Log.d("MobiLessonRequestManage", "performExternalLoggingRequest: AddJSONPostRequest", t);
                    }
                }
            }.Do();
        }
        catch (Throwable t)
        {
            Log.d("MobiLessonRequestManage", "performExternalLoggingRequest", t);
        }
    }
}
