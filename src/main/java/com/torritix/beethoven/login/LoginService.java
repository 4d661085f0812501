/*
 * Posts a login form built from the account and password to the external login URL. The caller's
 * tag goes with the request, so HttpRequestUtil can cancel it by that tag.
 */
package com.torritix.beethoven.login;

import com.torritix.beethoven.constant.url.External;
import com.torritix.beethoven.net.HttpRequestUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginService {
    public static void login(final String account, final String password, final String tag, LoginRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("parentAccount", password);
        params.put("password", password);
        HttpRequestUtil.getInstance().doPost(External.Login.getUrl(), params, callback, tag);
    }
}
