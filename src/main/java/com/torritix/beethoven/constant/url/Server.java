/*
 * Holds fixed identifiers and base URLs for the service. PLATFORM_URL can be overridden by the
 * "bdf.server.url" system property, and SERVICE_URL and COMMON_URL both extend it; the URL enums
 * build on these. getVersionName reads the installed app version.
 */
package com.torritix.beethoven.constant.url;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Server {

    // 系统
    public static final String SYSTEM = "TEACHING";
    // 平台
    public static final String PLATFORM = "ANDROID";

    //服务地址
    public static final String HOST = "classroom.teaching-app.example";

    //服务地址
    public static final String PLATFORM_URL = java.lang.System.getProperty("bdf.server.url", "https://" + HOST + "/");

    // 服务URL
    public static final String SERVICE_URL = PLATFORM_URL + "service/";

    // 通用URL
    public static final String COMMON_URL = PLATFORM_URL + "common/";

    public static final String WB_HOST = "bb.teaching-app.example";



    /**
     * 获取APP版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Looks up this app's own package; the GET_ACTIVITIES flag only adds activity info and
            // does not change versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally yields the empty string when the package lookup throws; any
            // other exception raised in the try block is dropped as well.
            return versionName;
        }
    }

}
