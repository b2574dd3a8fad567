// Stand-in for Crashlytics (a crash-reporting service, not served): log lines, exceptions and keys
// go to the Android log; crash() throws as the real kit's test crash does.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
