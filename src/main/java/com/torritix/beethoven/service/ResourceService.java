/*
 * Single static helper that hands an image URL straight to HttpRequestUtil.doLoad with a callback
 * and tag.
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

public class ResourceService {

    private static final String TAG = ResourceService.class.getSimpleName();

    public static void loadImage(String url, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doLoad(url, callback, TAG + ".loadImage()");
    }
}
