/*
 * Sends a JSON text body through Volley's JsonRequest but returns the reply as a plain string
 * rather than parsed JSON. Headers come from HttpRequestHeader.
 */
package com.torritix.beethoven.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以 JSON 文本为请求体，应答为字符串
 */
public class HttpJsonStringRequest extends JsonRequest<String> {

    public HttpJsonStringRequest(int method, String url, String jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the reply's Content-Type header, falling back to
            // PROTOCOL_CHARSET when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            // If that charset is not supported, the platform default charset is used instead.
            parsed = new String(response.data);
        }
        // Cache headers from the reply set how Volley caches this entry.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HttpRequestHeader.getHeader(this);
    }
}
