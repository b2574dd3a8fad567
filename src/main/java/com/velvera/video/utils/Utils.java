/*
 * Static helpers for dp-to-pixel conversion, a network reachability check and a short toast.
 */
package com.velvera.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

    private Utils() {}

    public static int convertDpToPixel(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 is 15 px, 3 dp at 1.5 is 4.5 and
        // becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkConnectedOrConnecting(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which reads here as
        // not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
