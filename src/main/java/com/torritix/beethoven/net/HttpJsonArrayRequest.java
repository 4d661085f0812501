/*
 * Volley request whose reply is a JSON array, with headers from HttpRequestHeader.
 */
package com.torritix.beethoven.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * GET 请求，应答为 JSON 数组
 */
public class HttpJsonArrayRequest extends JsonArrayRequest {

    public HttpJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Volley's constructor without a method argument sends GET.
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HttpRequestHeader.getHeader(this);
    }
}
