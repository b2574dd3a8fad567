// Stand-in for Quantcast's measurement client (an audience-measurement service, not served): it
// measures nothing and sends nothing; with logging on it logs its start.
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

public final class QuantcastClient {
    static final String TAG = "QuantcastClient";
    static boolean sLogging;

    private QuantcastClient() {
    }

    public static void startQuantcast(Context context, String apiKey, String userIdentifier, String[] labels) {
        if (sLogging) {
            Log.d(TAG, "Started with API key " + apiKey);
        }
    }

    public static void enableLogging(boolean enabled) {
        sLogging = enabled;
    }
}
