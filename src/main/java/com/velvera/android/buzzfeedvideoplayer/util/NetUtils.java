/*
 * Static helpers that read the active network from ConnectivityManager and test whether it is
 * connected over mobile or Wi-Fi, plus an enum of bitrate caps. Each Context overload looks up the
 * NetworkInfo and delegates to the NetworkInfo overload, which returns false for null.
 */
package com.velvera.android.buzzfeedvideoplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public final class NetUtils {

    public enum BitrateLimit {
        /**
         * 1 * 1000 * 1000 = 1,000,000, handed on as the cap for HLS rendering.
         */
        LIMITED(1 * 1000 * 1000), // 1Mbps
        /**
         * Long.MAX_VALUE is large enough that no real stream reaches it.
         */
        UNLIMITED(Long.MAX_VALUE); // No limit will be applied.

        public final long limit;

        private BitrateLimit(final long limit) {
            this.limit = limit;
        }
    }

    private NetUtils() {
    }

    public static NetworkInfo getNetworkInfo(final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active; both checks then give false.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedMobile(final Context context) {
        return NetUtils.isConnectedMobile(NetUtils.getNetworkInfo(context));
    }

    public static boolean isConnectedMobile(@Nullable final NetworkInfo info) {
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isConnectedMobileOrWifi(final Context context) {
        return NetUtils.isConnectedMobileOrWifi(NetUtils.getNetworkInfo(context));
    }

    public static boolean isConnectedMobileOrWifi(@Nullable final NetworkInfo info) {
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType()
                == ConnectivityManager.TYPE_WIFI);
    }
}
