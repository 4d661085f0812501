/*
 * Builds common-data endpoint paths relative to Server.COMMON_URL. Later constants reuse the
 * relative paths of earlier ones through url(), so GRADES becomes
 * "education/countries/CN/qualifications".
 */
package com.torritix.beethoven.constant.url;

/**
 * @see System
 */
public enum Common {

    // 国籍
    Countries("countries"),
    // 城市（所有）
    Cities(Countries.url() + "?type=all"),
    // 教育性质
    EDUCATION("education"),
    // 年级
    GRADES(EDUCATION.url() + "/" + Countries.url() + "/" + Common.COUNTRY_CODE + "/qualifications")
    ;

    private String url;

    public static final String COUNTRY_CODE = "CN";

    Common(String url) {
        this.url = url;
    }

    String url() {
        return url;
    }

    public String getUrl() {
        return Server.COMMON_URL + url;
    }
}
