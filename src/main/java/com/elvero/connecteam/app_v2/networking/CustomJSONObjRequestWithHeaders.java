/*
 * Volley JSON request that also sends the headers map it was given, replacing Volley's default
 * empty header set; ConnectionHandler.AddJSONObjectRequestWithHeaders builds it.
 */
package com.elvero.connecteam.app_v2.networking;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class CustomJSONObjRequestWithHeaders extends JsonObjectRequest {

    private final Map headers;

    public CustomJSONObjRequestWithHeaders(int method, String url, JSONObject jsonRequest, Map headers, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }
}
