package com.torritix.beethoven.constant.url;

/**
 * 系统url
 * @see External
 */
public enum System {

    // 短信
    SMS,

    // 校验
    Check

    ;

    public String getUrl() {
        // Constant names become lower-case paths, e.g. SMS maps to SERVICE_URL + "sms".
        return Server.SERVICE_URL + name().toLowerCase();
    }
}
