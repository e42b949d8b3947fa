/*
 * Static queries of the device's current network state through ConnectivityManager,
 * TelephonyManager and the interface list, each returning a plain string or boolean for report
 * payloads. isConnected and getNetworkType share activeNetwork, and failures in the carrier and
 * IPv6 lookups fall back to an empty string instead of throwing.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network as the reports describe it: connection, type, carrier and IPv6 address.
 */
public class NetworkInfo {

    public static boolean isConnected(Context context) {
        android.net.NetworkInfo info = activeNetwork(context);
        // No active network, as in airplane mode, gives null and so false.
        return info != null && info.isConnected();
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        android.net.NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi is decided before the subtype is read, because the subtype is only meaningful for
        // mobile connections.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Any subtype not listed, including unknown ones, reports the generic mobile value.
            default:
                return "mobile";
        }
    }

    /** The SIM's carrier name, or "" without one. */
    public static String getOperator(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return CommonUtils.toSafeString(manager.getSimOperatorName());
        } catch (Exception e) {
            // A null manager or a security exception ends up here and gives an empty name.
            return "";
        }
    }

    /** The first global IPv6 address of the device, or "". */
    public static String getIpv6Address() {
        try {
            // Returns the first match in interface enumeration order; a null interface list throws
            // inside Collections.list and is caught below.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()) {
                        String text = address.getHostAddress();
                        int zone = text.indexOf('%');
                        // Drops the scope suffix, so an address ending in %wlan0 is returned
                        // without that part.
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo("ipv6", e.toString());
        }
        return "";
    }

    private static android.net.NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is mapped to null so callers treat it as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
