/*
 * Reads the active network from ConnectivityManager and turns it into a small int code: the
 * transport type picks the code, and for mobile networks mobileState groups the radio subtype into
 * 2G, 3G or 4G.
 */
package com.torritix.bdf.whiteboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state in the codes WhiteboardSDK.netStateChange takes. Needs ACCESS_NETWORK_STATE.
 */
public class NetUtil {

    /**
     * The codes are returned as plain ints, so callers compare against the numbers, not these
     * private names.
     */
    private static final int NETWORK_NONE = -1;

    private static final int NETWORK_UNKNOWN = 0;

    private static final int NETWORK_ETHERNET = 1;

    private static final int NETWORK_WIFI = 2;

    private static final int NETWORK_2G = 3;

    private static final int NETWORK_3G = 4;

    private static final int NETWORK_4G = 5;

    private static final int NETWORK_BLUETOOTH = 6;

    /**
     * -1 none, 0 unknown, 1 ethernet, 2 wifi, 3 2G, 4 3G, 5 4G, 6 bluetooth.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the state cannot be known, so this gives 0 rather than
        // -1.
        if (manager == null) {
            return NETWORK_UNKNOWN;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NETWORK_BLUETOOTH;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile is the only type resolved further, by its radio subtype.
                return mobileState(info.getSubtype());
            default:
                // Other transport types, such as VPN, give 0.
                return NETWORK_UNKNOWN;
        }
    }

    private static int mobileState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE under the 4G code.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            // Any subtype not listed, including NETWORK_TYPE_UNKNOWN and newer ones such as NR,
            // gives 0 rather than a generation.
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
