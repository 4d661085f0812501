/*
 * Builds the headers for each request by copying fixed headers that init stores once. When a user
 * is set, it also adds identity, timestamp, access key, algorithm and a SignHelper signature over
 * the host, the query string and the fixed headers. init must run first, or the fixed headers are
 * missing and signing receives nulls.
 */
package com.torritix.beethoven.net;

import android.content.Context;

import com.android.volley.Request;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.url.Server;

import java.util.HashMap;
import java.util.Map;

class HttpRequestHeader {
    private static final Map<String, String> HEADERS = new HashMap<>();

    public static void init(Context context) {
        HEADERS.put("x-bdf-platform", "ANDROID");
        HEADERS.put("x-bdf-system", "TEACHING");
        HEADERS.put("x-bdf-terminal", AppType.getType());
        HEADERS.put("x-bdf-terminal-version", Server.getVersionName(context));
    }

    public static Map<String, String> getHeader(Request<?> request) {
        Map<String, String> header = new HashMap<>();
        header.putAll(HEADERS);
        // Compares the exact class, so subclasses of HttpStringRequest don't get this header.
        if(request.getClass() == HttpStringRequest.class) { // 字符串请求使用表单编码
            header.put("Content-Type", "application/x-www-form-urlencoded");
        }
        if (HttpRequestUtil.getInstance().getUserInfo() != null) {
            String userId = String.valueOf(HttpRequestUtil.getInstance().getUserInfo().getId());
            String accessKey = HttpRequestUtil.getInstance().getUserInfo().getAccessKey();
            String secretKey = HttpRequestUtil.getInstance().getUserInfo().getSecretKey();
            String signAlgorithm = "HmacSHA256";
            // The same millisecond value goes into both the header and the signature.
            String signTimestamp = System.currentTimeMillis() + "";
            header.put("x-bdf-request-user-id", userId);
            header.put("Host", "api.school-platform.example");
            header.put("x-bdf-request-access-timestamp", signTimestamp);
            header.put("x-bdf-request-access-key", accessKey);
            header.put("x-bdf-request-sign-algorithm", signAlgorithm);
            String url = request.getUrl();
            // Everything after the first '?' is signed, e.g. '/list?page=2' gives 'page=2'; with
            // no '?' it stays null and is left out of the signature.
            int index = url.indexOf('?');
            String queryString = null;
            if(index != -1) {
                queryString = url.substring(index + 1);
            }
            // If signing fails, the error is printed and the request is sent without the sign
            // header.
            try {
                header.put("x-bdf-request-sign",
                        SignHelper.getSignString(userId, accessKey, secretKey,
                                "api.school-platform.example", queryString, signAlgorithm, signTimestamp,
                                HEADERS.get("x-bdf-platform"),
                                HEADERS.get("x-bdf-terminal"),
                                HEADERS.get("x-bdf-terminal-version")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return header;
    }

    /**
     * Returns null for an unknown key, and for every key before init.
     */
    public static String getHeader(String key) {
        if (HEADERS.containsKey(key)) {
            return HEADERS.get(key);
        } else {
            return null;
        }
    }
}
