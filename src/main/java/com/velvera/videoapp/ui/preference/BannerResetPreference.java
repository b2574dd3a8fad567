/*
 * Debug preference whose click marks the sponsor banner for an update and then restarts the app.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.velvera.videoapp.util.PrefUtils;

public class BannerResetPreference extends BFPreference {

    public BannerResetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerResetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerResetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BannerResetPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        PrefUtils.markSponsorBannerUpdateIfNecessary(getContext(), "debug");
        // Runs after the banner flag is written so the restarted app sees it.
        PrefUtils.triggerRebirth(getContext());
    }
}
