/*
 * Volley string request that can send form parameters and adds headers from HttpRequestHeader.
 */
package com.torritix.beethoven.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 字符串请求，参数以表单提交，应答为字符串
 */
public class HttpStringRequest extends StringRequest {

    /**
     * Stays null when the constructor without params is used.
     */
    private Map<String, String> params;

    public HttpStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public HttpStringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // When this returns null, Volley sends no form body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HttpRequestHeader.getHeader(this);
    }
}
