/*
 * Fans one install-referrer broadcast out to three analytics receivers. The constructor creates
 * one instance of each, and onReceive hands every incoming intent to all three with the same
 * context, always in the same order.
 */
package com.velvera.videoapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.quantcast.measurement.service.QCReferrerReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private CampaignTrackingReceiver mCampaignTrackingReceiver;
    private QCReferrerReceiver mQCReferrerReceiver;
    private AdjustReferrerReceiver mAdjustReferrerReceiver;

    public InstallReferrerReceiver() {
        mCampaignTrackingReceiver = new CampaignTrackingReceiver();
        mQCReferrerReceiver = new QCReferrerReceiver();
        mAdjustReferrerReceiver = new AdjustReferrerReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The calls run one after another on the same thread, so an exception thrown by an earlier
        // receiver keeps the later ones from seeing the intent.
        mCampaignTrackingReceiver.onReceive(context, intent);
        mQCReferrerReceiver.onReceive(context, intent);
        mAdjustReferrerReceiver.onReceive(context, intent);
    }
}
