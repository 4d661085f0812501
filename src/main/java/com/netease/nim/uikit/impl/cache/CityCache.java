/*
 * Keeps one process-wide tree of countries, provinces and cities fetched from the server.
 * buildCache starts the request only while the list is empty; on success the callback replaces the
 * list with Gson's parse, and on failure it only logs and leaves the list empty. findCity walks
 * the three levels by name.
 */
package com.netease.nim.uikit.impl.cache;

import android.util.Log;

import com.android.volley.VolleyError;
import com.torritix.beethoven.model.profile.city.CityModel;
import com.torritix.beethoven.model.profile.city.CountryModel;
import com.torritix.beethoven.model.profile.city.ProvinceModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CommonService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CityCache {
    private List<CountryModel> countryList = new ArrayList<>();

    public static CityCache getInstance() {
        return CityCache.InstanceHolder.instance;
    }

    /**
     * area holds country, province and city names in slots 0 to 2. Each level is matched with
     * contains and indexOf on a probe model that has only its name set, so a match depends on how
     * these models define equals. Null is returned when area is null or any level is not found.
     * For example, a known country with an unknown province returns null without reading area[2].
     */
    public CityModel findCity(String[] area) {
        CityModel model = null;
        if (area != null) {
            CountryModel country = new CountryModel();
            country.setName(area[0]);
            if (countryList.contains(country)) {
                CountryModel foundCountry = countryList.get(countryList.indexOf(country));
                ProvinceModel province = new ProvinceModel();
                province.setName(area[1]);
                if (foundCountry.getProvinces().contains(province)) {
                    ProvinceModel foundProvince = foundCountry.getProvinces().get(foundCountry.getProvinces().indexOf(province));
                    CityModel city = new CityModel();
                    city.setName(area[2]);
                    if (foundProvince.getCities().contains(city)) {
                        model = foundProvince.getCities().get(foundProvince.getCities().indexOf(city));
                    }
                }
            }

        }
        return model;
    }

    /**
     * The check looks only at the list, not at a request in flight, so a second call before the
     * first reply arrives sends a second request.
     */
    public void buildCache() {
        if (countryList == null || countryList.size() <= 0) {
            CommonService.findAllCities(new HttpRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    countryList = new Gson().fromJson(data.toString(), new TypeToken<List<CountryModel>>() {
                    }.getType());
                }

                @Override
                public void onFail(VolleyError error) {
                    // Errors without a network response, for example a timeout, are not logged at
                    // all.
                    if (error.networkResponse != null) {
                        Log.i("---", "onFail: " + error.networkResponse.statusCode);
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, which stays empty until the request succeeds.
     */
    public List<CountryModel> getAllCities() {
        return countryList;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily and once.
     */
    static class InstanceHolder {
        final static CityCache instance = new CityCache();
    }
}
