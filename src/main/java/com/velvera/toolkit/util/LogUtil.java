/*
 * Builds length-limited log tags and routes messages to android.util.Log; e always logs, d only
 * after setDebug(true).
 */
package com.velvera.toolkit.util;

import android.util.Log;

/**
 * Log helpers for the toolkit: debug lines are written only while debug logging is on.
 */
public final class LogUtil {
    private static final String LOG_PREFIX = "toolkit_";
    /**
     * Tags are cut to 23 characters: "toolkit_" plus a 20-letter class name is 28 characters and
     * keeps its first 23.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Starts false, so debug lines are dropped until setDebug(true).
     */
    private static boolean sDebug;

    private LogUtil() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void d(String tag, String message) {
        if (sDebug) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
