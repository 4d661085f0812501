/*
 * Volley image request that decodes the reply at full size and adds headers from
 * HttpRequestHeader.
 */
package com.torritix.beethoven.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

/**
 * 图片请求，应答为原尺寸的 Bitmap
 */
public class HttpImageRequest extends ImageRequest {

    public HttpImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // A max width and height of 0 tell Volley not to scale; ARGB_8888 keeps full colour.
        super(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HttpRequestHeader.getHeader(this);
    }
}
