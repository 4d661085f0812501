/*
 * A province holding its list of cities.
 */
package com.torritix.beethoven.model.profile.city;

import java.util.List;

public class ProvinceModel extends AreaModel {

    private List<CityModel> cities;

    public List<CityModel> getCities() {
        return cities;
    }
}
