/*
 * Tests the city picker reached from the profile's city row, with a shadowed Geocoder and a faked
 * GPS fix so the located city is known in advance. It first opens the Me tab so the city cache
 * fills, then opens the profile and the province list and waits for the located-city row. It picks
 * a province, then a city on a second list screen. The city screen's intent back to the profile is
 * delivered with newIntent, after which the profile row must show the province and city joined by
 * a hyphen.
 */
package com.torritix.beethoven.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.contact.activity.UserProfileSettingActivity;
import com.torritix.beethoven.location.activity.CityActivity;
import com.torritix.beethoven.location.model.AreaTemplate;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.main.model.MainTab;
import com.netease.nim.uikit.impl.cache.CityCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Job 9: the city picker lists the backend's provinces and cities, offers the located city, and
 * the picked city is posted to the profile.
 */
@Config(shadows = CityPickerTest.HangzhouGeocoder.class)
public class CityPickerTest extends AppTestCase {

    /** The device's geocoder, answering as a phone in Hangzhou does. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Ignores the coordinates and returns one address with its province and city set, so any
         * location resolves to the same place.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Besides returning the matching row, this clicks it, and the click is what opens the next
     * screen. Rows whose area is null are skipped.
     */
    private static AreaTemplate row(CityActivity activity, String name) {
        ListView list = activity.findViewById(R.id.list_city);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AreaTemplate template = (AreaTemplate) list.getAdapter().getItem(i);
            if (template.getArea() != null && name.equals(template.getArea().getName())) {
                // A null view is passed, and both the position and the id are the index.
                list.performItemClick(null, i, i);
                return template;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickedCityIsPostedAndTheLocatedCityIsOffered() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        // Enabling GPS and setting its last known location give the app a fix to hand to the
        // geocoder.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        loginAs("zhangwei", "123456");
        MainActivity main = launch(MainActivity.class);
        // the profile is opened from the Me tab, which builds the city cache when it shows
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        // The Setting tab's tabIndex picks the Me tab from the strip's first child, which holds
        // the tab views.
        tabs.getChildAt(MainTab.Setting.tabIndex).performClick();
        waitFor("the cities", new Condition() {
            @Override
            public boolean holds() {
                return !CityCache.getInstance().getAllCities().isEmpty();
            }
        });
        // A controller is kept, not just the activity, so the picked intent can later reach this
        // same profile through newIntent.
        ActivityController<UserProfileSettingActivity> profile = controller(UserProfileSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileSettingActivity.class));
        click(profile.get(), R.id.city_layout);
        final CityActivity provinces = launch(CityActivity.class, waitForStart(profile.get(), CityActivity.class));

        waitFor("the located city", new Condition() {
            @Override
            public boolean holds() {
                ListView list = provinces.findViewById(R.id.list_city);
                // Position 1 of the province list holds the located city, whose area stays null
                // until geocoding has finished.
                AreaTemplate location = (AreaTemplate) list.getAdapter().getItem(1);
                return location.getArea() != null;
            }
        });
        ListView list = provinces.findViewById(R.id.list_city);
        // The located row shows the city name without the suffix that the geocoder's locality
        // carried.
        assertEquals("杭州", ((AreaTemplate) list.getAdapter().getItem(1)).getArea().getName());

        row(provinces, "浙江");
        // Picking a province opens another CityActivity that lists that province's cities.
        CityActivity cities = launch(CityActivity.class, waitForStart(provinces, CityActivity.class));
        row(cities, "宁波");
        // Picking a city starts the profile again with the choice, which is captured here as an
        // intent.
        Intent picked = waitForStart(cities, UserProfileSettingActivity.class);
        profile.newIntent(picked);

        final TextView city = profile.get().findViewById(R.id.city_layout).findViewById(R.id.value);
        waitFor("the picked city in the profile", new Condition() {
            @Override
            public boolean holds() {
                // The row shows the province and the city joined with a hyphen, both without
                // suffixes.
                return "浙江-宁波".equals(city.getText().toString());
            }
        });
    }
}
