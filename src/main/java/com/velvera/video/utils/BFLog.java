package com.velvera.video.utils;

import android.util.Log;

/**
 * Logging helpers. A tag given as a String is used as is; any other object is tagged with its
 * class's simple name.
 */
public class BFLog {

    private BFLog() {}

    /**
     * Logs the name of the method that calls this one.
     */
    public static void logCurrentMethod(Object tag) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(tagOf(tag), caller.getMethodName());
    }

    public static void d(Object tag, String message) {
        Log.d(tagOf(tag), message);
    }

    public static void d(String message) {
        Log.d(BFLog.class.getSimpleName(), message);
    }

    public static void e(Object tag, String message) {
        Log.e(tagOf(tag), message);
    }

    public static void e(Object tag, String message, Throwable throwable) {
        Log.e(tagOf(tag), message, throwable);
    }

    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
