/*
 * Tells whether the device runs API level 21 (Lollipop) or later.
 */
package com.velvera.toolkit.util;

import android.os.Build;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
