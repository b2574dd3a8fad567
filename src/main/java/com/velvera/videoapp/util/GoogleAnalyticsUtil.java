package com.velvera.videoapp.util;

import android.support.annotation.Nullable;

import com.velvera.toolkit.tracker.BuzzFeedTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;

/**
 * GoogleAnalyticsUtil is a singleton class that abstracts away the specifics of
 * how we set up and track google analytics.
 */
public class GoogleAnalyticsUtil {

    // GA custom dimension indices
    public static class GACustomDimensionsIndex {
        // GA video id
        public static final int VIDEO_ID = 1;

        // GA user opted in or out
        public static final int OPTED_IN = 2;
    }

    /**
     * Category and action strings are sent verbatim, so renaming one splits its reports into old
     * and new values. Case differs between entries and is part of the value.
     */
    public static class GACategory {
        public static final String SHOWS = "shows";
        public static final String PLAYER_CONTROLS = "PlayerControls";
        public static final String FEED = "Feed";
        public static final String HEADER = "Header";
        public static final String VIDEO_HEADER = "VideoHeader";
        public static final String FOOTER = "Footer";
        public static final String SHARE = "Share";
    }

    public static class GAActionGroup {
        public static class Video {
            public static final String AUTO_PLAY = "video:auto-play";
        }

        public static class Tap {
            public static final String RESUME = "tap:resume";
            public static final String PAUSE = "tap:pause";
            public static final String REWIND = "tap:rewind";
            public static final String SUBSCRIBE = "tap:subscribe";
            public static final String UNSUBSCRIBE = "tap:unsubscribe";
            public static final String SHOW = "tap:show";
            public static final String SHOWS = "tap:shows";
            public static final String OPEN_SHARE_SHEET = "tap:open-share-sheet";
            public static final String NATIVE_SHARE = "native-share";
            public static final String BACK = "tap:back";
            public static final String UP = "tap:up";
            public static final String HOME = "tap:home";
        }
    }

    private static Tracker sTracker;
    private static volatile GoogleAnalyticsUtil sInstance;

    public static GoogleAnalyticsUtil getInstance() {
        if (sInstance == null) {
            synchronized (GoogleAnalyticsUtil.class) {
                if (sInstance == null) {
                    sInstance = new GoogleAnalyticsUtil();
                }
            }
        }
        return sInstance;
    }

    private GoogleAnalyticsUtil() {
        // Get tracker.
        sTracker = BuzzFeedTracker.getInstance().getTracker();
        if (sTracker != null) {
            sTracker.enableAdvertisingIdCollection(true);
        }
    }

    public void trackEvent(String category, String action, String label) {
        // Goes through BuzzFeedTracker, so this does not depend on sTracker being set.
        BuzzFeedTracker.getInstance().trackEvent(category, action, label);
    }

    /**
     * Alerts Google Analytics that a page with the given specifications has been viewed
     *
     * @param screenName The name of the page viewed
     */
    public void trackPageView(final String screenName) {
        BuzzFeedTracker.getInstance().trackPageView(screenName, null);
    }

    /**
     * Tracks an event together with a custom dimension.
     *
     * @param category The category of the event, used for accumulating event data
     * @param action The specific action being tracked
     * @param label The label of the action, used for accumulating event data. Note that
     *              "objects" should go into the label.
     * @param customDimensionIndex An index corresponding to a custom dimension.
     * @param customDimensionValue The string returned for the given custom dimension.
     */
    public void trackEvent(String category, String action, String label,
            int customDimensionIndex, @Nullable String customDimensionValue) {
        // Without a tracker the event is dropped silently.
        if (sTracker != null) {
            Timber.d("Tracking event: category="
                    + category + ", action=" + action + ", label=" + label
                    + ", index=" + customDimensionIndex + ", value=" + customDimensionValue);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setCustomDimension(customDimensionIndex, customDimensionValue);
            sTracker.send(eventBuilder.build());
        }
    }
}
