/*
 * Sends the app's HTTP calls through one shared Volley queue, held by a singleton that is built on
 * first use and tied to the application context so it outlives any activity. Callers get the
 * instance with GetInstance, then pick an enqueue method by body format and target: form fields or
 * JSON to the main server under "/api/", or JSON to the analytics server under "/bi/api/". The
 * main-server methods that take params add the user's token and loginToken from UserDataManager;
 * the BI and header variants do not. Each method sets its own retry policy and returns at once;
 * the result arrives later through the Volley listeners.
 */
package com.elvero.connecteam.app_v2.networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHandler {

    /**
     * Every request goes into this one queue. Volley runs requests on its own worker threads and
     * delivers replies to the listeners on the main thread.
     */
    private final RequestQueue requestQueue;
    private static ConnectionHandler mInstance;

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private ConnectionHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The first call decides the queue. The application context is used in place of the caller's
     * so a passed Activity is not kept alive, and later calls ignore their context argument.
     */
    public static ConnectionHandler GetInstance(Context context) {
        if (mInstance == null) {
            synchronized (ConnectionHandler.class) {
                if (mInstance == null) {
                    mInstance = new ConnectionHandler(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Joins the theme server URL, "/api/" and the relative path, so "Mobile/Client/Login/" becomes
     * "<server>/api/Mobile/Client/Login/". A relative path that starts with a slash would give two
     * slashes in a row.
     */
    public static String urlStringForPage(String url, Context context) {
        String urlString = String.format("%s%s%s", ThemeDataSourceManager.getInstance(context).themeServerUrl(context), "/api/", url);
        Log.d("ConnectionHandler", "******  Request url: " + urlString);
        return urlString;
    }

    private String urlStringForBiPage(String url, Context context) {
        // Uses the analytics server with "/bi/api/" in place of "/api/", so BI paths such as
        // "Mobile/ReportHit/" resolve there. Development builds use the server chosen in the
        // developer setup instead.
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
        String server = context.getResources().getBoolean(R.bool.is_development) ? themeDataSourceManager.themeServerUrl(context) : themeDataSourceManager.themeAnalyticsServerUrl(context);
        String urlString = String.format("%s%s%s", server, "/bi/api/", url);
        Log.d("ConnectionHandler", "******  Request url: " + urlString);
        return urlString;
    }
    /**
     * Enqueues a JSON body to the analytics path with no token fields. Volley's four-argument
     * JsonObjectRequest sends POST when the body is non-null. params must be non-null here,
     * because it is logged with toString before use.
     */
    public void BI_AddJSONPostRequest(Context context, String url, int method, JSONObject params, Response.Listener listener, Response.ErrorListener errorListener, int numOfRetries, int timeOut) {


        Log.d("ConnectionHandler", "BI_AddJSONPostRequest: " + params.toString());
        Request jsonObjRequest = new JsonObjectRequest(urlStringForBiPage(url, context), params, listener, errorListener);

        // Timeout is in milliseconds. With the default backoff multiplier of 1, each retry doubles
        // the timeout, so timeOut 20000 with 3 retries allows four attempts of 20, 40, 80 and 160
        // seconds.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, numOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjRequest);
    }

    /**
     * Works like the BI variant but targets the main server. The body object is changed in place
     * to carry the session tokens, and a token already present in params is overwritten by put.
     */
    public void AddJSONPostRequest(Context context, String url, int method, JSONObject params, Response.Listener listener, Response.ErrorListener errorListener, int numOfRetries, int timeOut) throws JSONException {


        Log.d("ConnectionHandler", "AddJSONPostRequest: " + params.toString());

        // Null or empty tokens are skipped, so before login only the caller's own fields go out.
        String token = UserDataManager.getInstance().getToken();
        if (token != null && !token.equals(""))
            params.put("token", token);

        String loginToken = UserDataManager.getInstance().getLoginToken();
        if (loginToken != null && !loginToken.equals(""))
            params.put("loginToken", loginToken);

        Request jsonObjRequest = new JsonObjectRequest(urlStringForPage(url, context), params, listener, errorListener);

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, numOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjRequest);
    }


    /**
     * Sends params as form fields, not JSON, through CustomJSONObjRequest with the given HTTP
     * method; that request also records any cookies in the reply. A null map is replaced by a new
     * one, and a map passed in is modified in place.
     */
    public void AddJSONObjectRequest(Context context, String url, int method, Map parameters, Response.Listener listener, Response.ErrorListener errorListener, int numOfRetries, int timeOut) {

        Map params;
        if (parameters == null) {
            params = new HashMap();
        } else {
            params = parameters;
        }
        // Every form request carries scheme=Generic, and a scheme entry supplied by the caller is
        // overwritten.
        params.put("scheme", "Generic");

        // Logged before the tokens are added, so the log shows the scheme and the caller's fields
        // but no tokens.
        Log.d("ConnectionHandler", "******  Request params: " + params);

        String token = UserDataManager.getInstance().getToken();
        if (token != null && !token.equals(""))
            params.put("token", token);

        String loginToken = UserDataManager.getInstance().getLoginToken();
        if (loginToken != null && !loginToken.equals(""))
            params.put("loginToken", loginToken);

        Request jsonObjRequest = new CustomJSONObjRequest(method, urlStringForPage(url, context), params, listener, errorListener);

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, numOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjRequest);
    }


    /**
     * Sends the JSON body with the method and headers the caller chooses. No tokens or scheme are
     * added, so any authentication must be in the headers or the body. A null headers map becomes
     * an empty one, which matches Volley's default of no extra headers.
     */
    public void AddJSONObjectRequestWithHeaders(Context context, String url, int method, JSONObject parameters, Map headers, Response.Listener listener, Response.ErrorListener errorListener, int numOfRetries, int timeOut) {
        Map requestHeaders;
        if (headers == null) {
            requestHeaders = new HashMap();
        } else {
            requestHeaders = headers;
        }

        Log.d("ConnectionHandler", "******  Request body: " + parameters);
        Log.d("ConnectionHandler", "******  Request headers: " + requestHeaders);

        Request jsonObjRequest = new CustomJSONObjRequestWithHeaders(method, urlStringForPage(url, context), parameters, requestHeaders, listener, errorListener);

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, numOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjRequest);
    }
}
