/*
 * Volley request that sends a JSON object body and parses the reply as a JSON object, with headers
 * from HttpRequestHeader.
 */
package com.torritix.beethoven.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 对象请求：请求体与应答都是 JSON 对象
 */
public class HttpJsonObjectRequest extends JsonObjectRequest {

    public HttpJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body.
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HttpRequestHeader.getHeader(this);
    }
}
