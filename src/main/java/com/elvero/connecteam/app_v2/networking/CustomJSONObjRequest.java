/*
 * Volley request that posts a map as form fields, parses the reply as a JSON object and copies
 * every Set-Cookie header into MobiCookieManager along the way. ConnectionHandler builds it.
 * Volley then calls getParams to encode the body, calls parseNetworkResponse on a worker thread,
 * and on success calls deliverResponse with the parsed object.
 */
package com.elvero.connecteam.app_v2.networking;

import android.util.Log;

import com.android.volley.Header;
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

class CustomJSONObjRequest extends Request<JSONObject> {

    private Map mPostParams;
    private Response.Listener mListener;

    public CustomJSONObjRequest(int method, String url, Map postParams, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mPostParams = postParams;
        mListener = listener;
    }

    @Override
    protected Map getParams() {
        return mPostParams;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Log.d("ConntectionHandler", "recived status code = " + response.statusCode);
        try {
            // Decodes the body with the charset named in Content-Type. A body that is not a JSON
            // object, including an empty one, becomes a ParseError and goes to the error listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("RequestString", jsonString);

            // Every header, as sent: a reply may hold several Set-Cookie headers, in any case.
            for(Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    for (HttpCookie cookie : HttpCookie.parse(header.getValue())) {
                        MobiCookieManager.getInstance().setCookie(cookie);
                    }
                }
            }

            // Cookies are stored before this parse, so they are kept even when the body then fails
            // as JSON. The cache headers let Volley follow the server's caching rules.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Receives the parsed object on the delivery thread; failures go to the error listener
        // passed to super instead.
        mListener.onResponse(response);
    }

}
