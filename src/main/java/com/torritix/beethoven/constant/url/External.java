/*
 * Builds service endpoints under Server.SERVICE_URL, prefixed by the lowercased current role. In a
 * teacher build, Login resolves to SERVICE_URL + "teacher/auth".
 */
package com.torritix.beethoven.constant.url;

import com.torritix.beethoven.constant.AppType;

/**
 * @see System
 */
public enum External {

    //注册
    Register("register"),
    //忘记密码
    ResetPassword("password/reset"),
    //登录
    Login("auth"),
    // 激活
    Active("active");

    private String url;

    private External (String url) {
        this.url = url;
    }

    public String getUrl() {
        return Server.SERVICE_URL + AppType.getType().toLowerCase() + "/" + url;
    }
}
