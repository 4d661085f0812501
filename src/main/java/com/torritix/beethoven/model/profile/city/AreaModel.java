/*
 * Base area type whose equality uses only the name, so an object carrying just a name finds the
 * stored entry in a lookup.
 */
package com.torritix.beethoven.model.profile.city;

import java.io.Serializable;

/**
 * 地区（国家、省、城市）。按名称比较，CityCache 以只有名称的对象查找。
 */
public class AreaModel implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the same class, so a CityModel never equals a ProvinceModel with the same name.
        // A null name is never equal to anything.
        return obj != null && obj.getClass() == getClass() && name != null && name.equals(((AreaModel) obj).name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, matching equals; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
