/*
 * Holds the extra keys shared by the location activities, the default zoom level, and the two
 * halves of a static map image request.
 */
package com.torritix.beethoven.location.activity;

/**
 * 地址Activity当中extras所使用的key
 */
public interface LocationExtras {

    static final String CALLBACK = "callback";

    static final String IMG_URL = "img_url";

    static final String LATITUDE = "latitude";

    static final String LONGITUDE = "longitude";

    static final String ADDRESS = "address";

    static final String ZOOM_LEVEL = "zoom_level";

    static final int DEFAULT_ZOOM_LEVEL = 15;

    /**
     * Ends right after the marker parameter's separator, so text appended here becomes the marker
     * value before STATIC_MAP_URL_2 closes the query.
     */
    static final String STATIC_MAP_URL_1 = "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|";

    static final String STATIC_MAP_URL_2 = "&maptype=roadmap&sensor=false&format=jpg";
}
