/*
 * Static wrappers that POST profile updates and activation data through HttpRequestUtil.
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.constant.url.External;
import com.torritix.beethoven.constant.url.Internal;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

import java.util.Map;

import org.json.JSONObject;

public class UserService {

    private static final String TAG = UserService.class.getSimpleName();

    public static void setProfile(JSONObject params, HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doPost(Internal.Profile.getUrl(), params, callback, TAG + ".setProfile()");
    }

    public static void active(Map<String, String> params, HttpRequestCallback callback) {
        // Activation uses the External URL set and a string map body, while setProfile uses an
        // Internal URL with a JSON object body.
        HttpRequestUtil.getInstance().doPost(External.Active.getUrl(), params, callback, TAG + ".active()");
    }

}
