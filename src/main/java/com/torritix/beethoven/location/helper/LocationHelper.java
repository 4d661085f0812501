/*
 * Wraps the system location service in static state shared by all callers. init stores the
 * listener that later updates go to. getLocation returns the newer of the last GPS and network
 * fixes and registers that listener on the chosen provider, and stopUpdate removes it. getCity
 * reverse-geocodes a location into country, province and city names, trimming the last two with
 * getShortName.
 */
package com.torritix.beethoven.location.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.torritix.beethoven.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;

import java.io.IOException;
import java.util.List;

@Deprecated
public class LocationHelper {

    /** 位置管理器 */
    private static LocationManager locMan = null;

    /**
     * Receives the updates that getLocation requests, so init must be called first.
     */
    private static LocationListener listener = null;

    public static void init(LocationListener locationChangeListener) {
        listener = locationChangeListener;
    }

    /**
     * 停止定位
     * @param locationListener
     */
    public static void stopUpdate(LocationListener locationListener) {
        // Does nothing until getLocation has created the manager, or when neither location
        // permission is granted.
        if (locMan != null && (ActivityCompat.checkSelfPermission(NimUIKit.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(NimUIKit.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locMan.removeUpdates(locationListener);
        }
    }

    /**
     * 获取位置信息
     * @return
     */
    public static Location getLocation() {
        Location netLoc = null;
        Location gpsLoc = null;
        // Assigning the manager here is what lets stopUpdate remove updates later.
        locMan = (LocationManager) DemoCache.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Without fine or coarse permission the method returns null and requests no updates.
        if (ActivityCompat.checkSelfPermission(NimUIKit.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(NimUIKit.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 通过GPS获取位置
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // 通过网络获取位置
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                netLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // The newer fix decides which provider to follow. With GPS at time 1000 and network at
            // time 2000, later is true, so network updates are requested and the network fix is
            // returned. With no GPS fix, network is used and its fix, possibly null, is returned.
            if (gpsLoc == null) {
                // Updates arrive at most every 3000 ms and only after a move of at least 1 metre.
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000l, 1, listener);
                return netLoc;
            } else if (netLoc != null) {
                boolean later = gpsLoc.getTime() < netLoc.getTime();
                locMan.requestLocationUpdates(later ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 3000l, 1, listener);
                return later ? netLoc : gpsLoc;
            } else {
                // Only a GPS fix exists, so GPS is followed and execution falls through to return
                // it.
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000l, 1, listener);
            }
        }

        return gpsLoc;
    }

    public static String[] getCity(Location location) {
        if (location == null)
            return null;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        List<Address> addList = null;
        Geocoder ge = new Geocoder(DemoCache.getContext());
        try {
            // Asks for at most one address; an IOException is logged and leaves the list null,
            // which returns null below.
            addList = ge.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addList == null || addList.size() <= 0)
            return null;
        // 国家
        String country = addList.get(0).getCountryName();
        // 省份 + 城市
        return new String[] { country, getShortName(addList.get(0).getAdminArea()), getShortName(addList.get(0).getLocality())};
    }

    /**
     * Trims one known suffix from the end of a name, removing 1, 5, 3 or 2 characters depending on
     * which group matches. The five-character suffix is tested before the three-character suffix
     * it ends with, so it is removed whole. A name that matches no suffix is returned unchanged.
     */
    private static String getShortName(String subname){
        // 地址解析结果可能缺少省份或城市
        if(subname == null){
            return null;
        }
        if(subname.endsWith("省") || subname.endsWith("市")){
            subname = subname.substring(0, subname.length()-1);
        }else if(subname.endsWith("蒙古自治州")){
            subname = subname.substring(0, subname.length()-5);
        }else if(subname.endsWith("自治区") || subname.endsWith("哈萨克") || subname.endsWith("自治州") || subname.endsWith("布依族") || subname.endsWith("傈僳族") || subname.endsWith("土家族") || subname.endsWith("维吾尔") || subname.endsWith("朝鲜族") || subname.endsWith("景颇族") || subname.endsWith("哈尼族")){
            subname = subname.substring(0, subname.length()-3);
        }else if(subname.endsWith("地区") || subname.endsWith("林区") || subname.endsWith("壮族") || subname.endsWith("回族") || subname.endsWith("侗族") || subname.endsWith("回族") || subname.endsWith("壮族") || subname.endsWith("羌族") || subname.endsWith("藏族") || subname.endsWith("古族") || subname.endsWith("白族") || subname.endsWith("傣族")|| subname.endsWith("苗族")|| subname.endsWith("彝族")|| subname.endsWith("彝族")){
            subname = subname.substring(0, subname.length()-2);
        }
        return subname;

    }
}
