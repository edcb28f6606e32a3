/*
 * Owns one Volley request queue for the app, builds full server URLs from page names under the
 * theme server address, and queues JSON requests against them. Callers get the shared instance
 * through GetInstance and then call one of three add methods. BI_AddJSONPostRequest sends a JSON
 * body as is to the /bi/api/ path. AddJSONPostRequest first adds the user's token and loginToken
 * to the body and sends it to /api/. AddJSONObjectRequest sends form parameters with scheme, token
 * and loginToken through CustomJSONObjRequest, and each add method applies the caller's timeout
 * and retry count before queueing.
 */
package com.elvero.connecteam.base.networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//the static request to add the url request to the volley queue
public class ConnectionHandler
{

    /**
     * Created lazily by GetInstance, then shared by every caller; nothing here ever resets it.
     */
    private static ConnectionHandler mInstance;
    private final RequestQueue requestQueue;

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }

    private ConnectionHandler(Context context)
    {
        // Volley.newRequestQueue creates and starts the queue's worker threads, so this runs only
        // once, through GetInstance.
        requestQueue = Volley.newRequestQueue(context);
    }

    public static ConnectionHandler GetInstance(Context context)
    {
        if (mInstance == null)
        {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a queue.
            synchronized (ConnectionHandler.class)
            {
                if (mInstance == null)
                {
                    // The application context is kept instead of the caller's, so the long-lived
                    // queue does not hold on to an Activity; the context passed to later calls is
                    // used only to build URLs.
                    mInstance = new ConnectionHandler(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public static String urlStringForPage(String pageName, Context c)
    {
        // Example: with theme server URL S and pageName "Mobile/Client/GetObject/", the result is
        // S + "/api/Mobile/Client/GetObject/"; the server URL is looked up again on every call
        // rather than cached.
        String url = String.format("%s%s%s", ThemeDataSourceManager.getInstance(c).themeServerUrl(c), "/api/", pageName);
        Log.d("ConnectionHandler", "******  Request url: "+ url);
        return url;
    }

    private String urlStringForBiPage(String pageName, Context c)
    {
        // Same as urlStringForPage but under "/bi/api/", so "Mobile/ReportHit/" becomes S +
        // "/bi/api/Mobile/ReportHit/".
        String url = String.format("%s%s%s", ThemeDataSourceManager.getInstance(c).themeServerUrl(c), "/bi/api/", pageName);
        Log.d("ConnectionHandler", "******  Request url: "+ url);
        return url;
    }


    public void BI_AddJSONPostRequest(Context context, String pageAddress, int method, JSONObject jsonObject,
                               Response.Listener<JSONObject> onOkListener, Response.ErrorListener onErrorListner, int maxRetries, int timeOut) throws JSONException
    {
        Log.d("ConnectionHandler", "BI_AddJSONPostRequest: " + jsonObject.toString());

        // The four-argument JsonObjectRequest sends POST when the body is non-null; unlike
        // AddJSONPostRequest, no token or loginToken is added to this body.
        Request<JSONObject> req = new JsonObjectRequest(urlStringForBiPage(pageAddress, context), jsonObject, onOkListener, onErrorListner);
        // timeOut is in milliseconds for the first attempt and maxRetries is how many more
        // attempts Volley makes after a timeout, with the default backoff multiplier lengthening
        // the timeout each time.
        req.setRetryPolicy(new DefaultRetryPolicy(timeOut, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(req);
    }

    public void AddJSONPostRequest(Context context, String pageAddress, int method, JSONObject jsonObject,
                                   Response.Listener<JSONObject> onOkListener, Response.ErrorListener onErrorListner, int maxRetries, int timeOut) throws JSONException
    {
        // The body object is changed in place, so the caller's JSONObject still holds the token
        // keys afterwards; sending the same object again overwrites those keys rather than adding
        // duplicates.
        String token = UserDataManager.getInstance().getToken();
        if(token != null && !(token.equals("")))
            jsonObject.put("token", token);

        String loginToken = UserDataManager.getInstance().getLoginToken();
        if(loginToken != null && !(loginToken.equals("")))
            jsonObject.put("loginToken", loginToken);


        Log.d("ConnectionHandler", "AddJSONPostRequest: " + jsonObject.toString());

        Request<JSONObject> req = new JsonObjectRequest(urlStringForPage(pageAddress, context), jsonObject, onOkListener, onErrorListner);
        req.setRetryPolicy(new DefaultRetryPolicy(timeOut, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(req);
    }

    public void AddJSONObjectRequest(final Context context, String pageAddress, int postMethod, final Map<String, String> params,
                              Response.Listener<JSONObject> onOkListener, Response.ErrorListener onErrorListener, int maxRetries, int timeOut)
    {
        // A non-null map is filled in place, so the caller's own map gains scheme, token and
        // loginToken; only a null map gets a fresh HashMap.
        Map<String, String> requestParams = params;
        if (requestParams == null)
            requestParams = new HashMap<>();

        // "scheme" is always set to "Generic" and replaces any value from the caller; the token
        // fields are added only when non-empty, so without a login neither key is sent.
        requestParams.put("scheme", "Generic");

        String token = UserDataManager.getInstance().getToken();
        if(token != null && !(token.equals("")))
            requestParams.put("token", token);

        String loginToken = UserDataManager.getInstance().getLoginToken();
        if(loginToken != null && !(loginToken.equals("")))
            requestParams.put("loginToken", loginToken);

        Log.d("ConnectionHandler", "******  Request params: " + requestParams);

        // postMethod is passed through unchanged, and CustomJSONObjRequest gives requestParams to
        // Volley as the form parameters for the body.
        Request<JSONObject> req = new CustomJSONObjRequest(postMethod, urlStringForPage(pageAddress, context), requestParams, onOkListener, onErrorListener);
        req.setRetryPolicy(new DefaultRetryPolicy(timeOut, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
