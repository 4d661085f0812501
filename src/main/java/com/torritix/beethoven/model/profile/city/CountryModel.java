/*
 * A country holding its list of provinces.
 */
package com.torritix.beethoven.model.profile.city;

import java.util.List;

public class CountryModel extends AreaModel {

    private List<ProvinceModel> provinces;

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }
}
