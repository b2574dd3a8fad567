package com.velvera.toolkit.tracker;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvera.toolkit.util.LogUtil;

import java.util.Map;

/**
 * One Google Analytics tracker for the whole app. Until onApplicationCreate has run there is no
 * tracker, and events and page views are dropped.
 */
public final class BuzzFeedTracker {
    private static final String TAG = LogUtil.makeLogTag(BuzzFeedTracker.class);
    private static final BuzzFeedTracker sInstance = new BuzzFeedTracker();
    private static boolean sDebug;

    private Tracker mTracker;

    private BuzzFeedTracker() {
    }

    /**
     * In debug, hits are built and logged but not sent (dry run). Takes effect at
     * onApplicationCreate.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Creates the tracker for trackingId. Each other argument is applied to it unless null.
     */
    public static void onApplicationCreate(Context context, String trackingId, @Nullable String appName,
            @Nullable String appVersion, @Nullable String appId, @Nullable String userId,
            boolean enableExceptionReporting, @Nullable String appInstallerId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setDryRun(sDebug);
        Tracker tracker = analytics.newTracker(trackingId);
        tracker.enableExceptionReporting(enableExceptionReporting);
        if (appName != null) {
            tracker.setAppName(appName);
        }
        if (appVersion != null) {
            tracker.setAppVersion(appVersion);
        }
        if (appId != null) {
            tracker.setAppId(appId);
        }
        if (userId != null) {
            tracker.set("&uid", userId);
        }
        if (appInstallerId != null) {
            tracker.setAppInstallerId(appInstallerId);
        }
        sInstance.mTracker = tracker;
    }

    public static BuzzFeedTracker getInstance() {
        return sInstance;
    }

    @Nullable
    public Tracker getTracker() {
        return mTracker;
    }

    public void trackEvent(String category, String action, @Nullable String label) {
        LogUtil.d(TAG, "Event " + category + " / " + action + " / " + label);
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                    .setLabel(label).build());
        }
    }

    /**
     * @param customDimensions index to value, sent with this page view only; may be null.
     */
    public void trackPageView(String screenName, @Nullable Map<Integer, String> customDimensions) {
        LogUtil.d(TAG, "Page view " + screenName);
        if (mTracker != null) {
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            if (customDimensions != null) {
                for (Map.Entry<Integer, String> dimension : customDimensions.entrySet()) {
                    builder.setCustomDimension(dimension.getKey(), dimension.getValue());
                }
            }
            mTracker.setScreenName(screenName);
            mTracker.send(builder.build());
        }
    }
}
