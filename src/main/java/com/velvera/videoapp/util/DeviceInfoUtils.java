/*
 * Reads device, OS, app and network facts from Build and system services and turns each into a
 * short display string. The methods are static and independent of each other. None returns null:
 * each falls back to "Unknown" or "Not connected" when a service or value is missing.
 */
package com.velvera.videoapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device, app and network facts as display strings, for feedback mails, crash keys and analytics.
 */
public final class DeviceInfoUtils {
    private static final String NOT_CONNECTED = "Not connected";
    private static final String UNKNOWN = "Unknown";

    private DeviceInfoUtils() {
    }

    /**
     * For example "Google Pixel 4".
     */
    public static String getDeviceName() {
        // The manufacturer is added only when the model does not already start with it. Model
        // "Pixel 4" from "Google" gives "Google Pixel 4", while a model "Google Pixel 4" is
        // returned as is.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * For example "6.0.1 (API 23)".
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * For example "1.1.10 (10110)".
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return UNKNOWN;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        // A missing telephony service and an empty operator name both give "Unknown".
        return TextUtils.isEmpty(name) ? UNKNOWN : name;
    }

    /**
     * "WiFi", "Mobile", "Ethernet" or "Other" for the active network, or "Not connected".
     */
    public static String getConnectionTypeDisplay(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // No active network, or one that exists but is not connected, counts as not connected.
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "Ethernet";
            default:
                return "Other";
        }
    }
}
