/*
 * A Volley request that sends a string map as form parameters and reads the reply body as a single
 * JSONObject. On Volley's worker thread, parseNetworkResponse decodes the body with the charset
 * from the response headers and stores the cookies from a Set-Cookie header in the shared cookie
 * manager. It then builds the cache entry, and deliverResponse passes the parsed object to the
 * listener. Parse failures go to the error listener given to the base Request.
 */
package com.elvero.connecteam.base.networking;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvero.connecteam.app_v2.managers.MobiCookieManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CustomJSONObjRequest extends Request<JSONObject>
{

    /**
     * Returned unchanged by getParams; Volley form-encodes it as the body for POST and PUT and
     * does not use it for GET.
     */
    private Map<String, String> mPostParams;  //parameters of the request
    private Response.Listener<JSONObject> mListener;  //listener for returning the parsed response

    //constructor, recives the listeners and returns them to the super class volley.request
    public CustomJSONObjRequest(int method, String url, Map<String, String> postParams,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mPostParams = postParams;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError
    {
        return mPostParams;
    }

    //parse the network response and return it as a json object
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        Log.d("ConntectionHandler", "recived status code = " + response.statusCode);
        try
        {
            // parseCharset reads the charset from the Content-Type header and falls back to
            // Volley's default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("RequestString", jsonString);

            //insert the recieved cookies to the storage
            for ( Map.Entry<String, String> entry : response.headers.entrySet()) {
                // The key must match exactly; cookies are stored before the JSON is parsed, so
                // they are kept even when the body turns out not to be valid JSON.
                if ("Set-Cookie".equals(entry.getKey())){
                    for(HttpCookie cookie : HttpCookie.parse(entry.getValue()))
                    {
                        MobiCookieManager.getInstance().setCookie(cookie);
                    }
                }
            }

            // A body that is not one JSON object, such as a top-level array or plain text, throws
            // JSONException and becomes a ParseError for the error listener.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }
        //failed on error
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        } catch (JSONException je)
        {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Volley calls this only after a successful parse, on its delivery thread, which for a default
     * queue is the main thread.
     */
    @Override
    protected void deliverResponse(JSONObject response)
    {
        // Deliver the response from the parseNetworkResponse
        mListener.onResponse(response);
    }
}
