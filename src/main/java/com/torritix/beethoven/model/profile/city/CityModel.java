/*
 * A city under the name-based area equality.
 */
package com.torritix.beethoven.model.profile.city;

/**
 * 城市，province 与 country 为上级的编码
 */
public class CityModel extends AreaModel {

    private String province;
    private String country;

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }
}
