package com.velvera.android.buzzfeedvideoplayer.util;

import android.util.Log;

/**
 * Log helpers for the player library.
 */
public final class LogUtils {

    private static final String LOG_PREFIX = "bfplayer_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /**
     * Prefixed simple class name, cut to the 23 characters a log tag may have.
     */
    public static String makeLogTag(final Class cls) {
        final String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void LOGE(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, final String message, final Throwable cause) {
        Log.e(tag, message, cause);
    }
}
