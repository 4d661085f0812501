/*
 * Static helpers that send GET requests for shared lookup data, cities and grades, passing each
 * callback and a tag built from the class and method name.
 */
package com.torritix.beethoven.service;

import com.torritix.beethoven.constant.url.Common;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;

public class CommonService {

    private static final String TAG = CommonService.class.getSimpleName();

    public static void findAllCities(HttpRequestCallback callback) {
        HttpRequestUtil.getInstance().doGet(Common.Cities.getUrl(), callback, TAG + ".findAllCities()");
    }

    public static void findAllGrades(HttpRequestCallback callback) {
        // The query string is appended literally, giving the grades URL followed by
        // ?type=withGrades.
        HttpRequestUtil.getInstance().doGet(Common.GRADES.getUrl() + "?type=withGrades", callback, TAG + ".findAllGrades()");
    }

}
