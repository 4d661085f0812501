/*
 * Wraps one process-wide Volley queue behind a lazily created singleton. init creates the queue
 * from the application context and sets up the fixed headers. setUserInfo stores the user whose
 * credentials HttpRequestHeader reads to sign requests. Each do method wraps the caller's callback
 * in Volley listeners, builds a request of the matching type and hands it to doRequest, which
 * first cancels any queued request with the same tag. init must run before any request, since
 * doRequest uses the queue it creates.
 */
package com.torritix.beethoven.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.torritix.beethoven.model.user.UserModel;

import java.util.Map;

import org.json.JSONObject;

public class HttpRequestUtil {

    /**
     * Created by the first getInstance or init call and shared by every caller.
     */
    private static HttpRequestUtil INSTANCE;
    private RequestQueue queue;
    private UserModel userInfo;

    private HttpRequestUtil() {

    }

    public static HttpRequestUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpRequestUtil();
        }
        return INSTANCE;
    }

    /**
     * Calling it again keeps the existing queue but writes the fixed headers again.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new HttpRequestUtil();
        }
        if (INSTANCE.queue == null) {
            INSTANCE.queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        HttpRequestHeader.init(context);
    }

    /**
     * Writes through INSTANCE directly, so it throws NullPointerException before getInstance or
     * init has run; passing null removes the user and later requests go unsigned.
     */
    public static void setUserInfo (UserModel userInfo) {
        INSTANCE.userInfo = userInfo;
    }


    public static RequestQueue getHttpQueue() {
        return INSTANCE.queue;
    }

    public UserModel getUserInfo() {
        return userInfo;
    }

    /**
     * A GET with no body is built as HttpStringRequest, so it also gets the form Content-Type
     * header.
     */
    public void doGet(String url,
                      HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpStringRequest(Request.Method.GET, url,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }

    public void doGet(String url, JSONObject params,
                      HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpJsonObjectRequest(Request.Method.GET, url, params,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }

    public void doGetArray(String url, HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpJsonArrayRequest(url,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }

    public void doPost(String url, Map<String, String> params,
                       HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpStringRequest(Request.Method.POST, url, params,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }


    /**
     * post提交json格式
     */
    public void doPost(String url, JSONObject jsonParams,
                       HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpJsonObjectRequest(Request.Method.POST, url, jsonParams,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }

    /**
     * post提交json格式
     */
    public void doPost(String url, String jsonStr,
                       HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpJsonStringRequest(Request.Method.POST, url,jsonStr,
                getListener(callback),
                getErrorListener(callback)), tag);
    }

    /**
     * 加载图片
     */
    public void doLoad(String url,
                       HttpRequestCallback callback, String tag) {
        this.doRequest(new HttpImageRequest(url,
                        getListener(callback),
                        getErrorListener(callback)), tag);
    }


    /**
     * The unchecked cast lets one listener fit any request type; whatever the request produces
     * reaches onSuccess without a type check, since the callback is raw.
     */
    private <T extends Response.Listener> T getListener(final HttpRequestCallback callback) {
        return (T) new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                callback.onSuccess(response);
            }
        };
    }

    private Response.ErrorListener getErrorListener(final HttpRequestCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFail(volleyError);
            }
        };
    }

    /**
     * Cancelling first keeps at most one request per tag queued from this class: calling doGet
     * twice with tag 'list' cancels the first, which then gets no response. A null tag makes
     * Volley's cancelAll throw.
     */
    private void doRequest(Request<?> request, String tag) {
        HttpRequestUtil.getHttpQueue().cancelAll(tag);
        request.setTag(tag);
        HttpRequestUtil.getHttpQueue().add(request);
    }


    public void cancel(String tag) {
        getHttpQueue().cancelAll(tag);
    }
}
