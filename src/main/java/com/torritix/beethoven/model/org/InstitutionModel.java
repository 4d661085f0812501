/*
 * Holds an institution as read-only fields for display and joining: name, code, logo path, and
 * province, city and address text.
 */
package com.torritix.beethoven.model.org;

import java.io.Serializable;

/**
 * 机构
 */
public class InstitutionModel implements Serializable {

    private long id;
    private String name;
    /**
     * 机构编码，加入机构时提交
     */
    private String code;
    /**
     * A path string as received; it is returned unchanged.
     */
    private String logoPath;
    private String provinceName;
    private String cityName;
    /**
     * 详细地址
     */
    private String location;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLocation() {
        return location;
    }
}
