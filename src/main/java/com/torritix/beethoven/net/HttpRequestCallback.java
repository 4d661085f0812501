/*
 * Receives the outcome of one request: the response object on success or the Volley error on
 * failure.
 */
package com.torritix.beethoven.net;

import com.android.volley.VolleyError;

public interface HttpRequestCallback<T> {
    void onSuccess(T response);

    void onFail(VolleyError error);
}
