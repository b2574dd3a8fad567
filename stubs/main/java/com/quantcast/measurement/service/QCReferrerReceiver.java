// Stand-in for Quantcast's install-referrer receiver (an audience-measurement service, not
// served): it reads the referrer of an INSTALL_REFERRER broadcast and only logs it.
package com.quantcast.measurement.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QCReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (QuantcastClient.sLogging) {
            Log.d(QuantcastClient.TAG, "Install referrer: " + intent.getStringExtra("referrer"));
        }
    }
}
