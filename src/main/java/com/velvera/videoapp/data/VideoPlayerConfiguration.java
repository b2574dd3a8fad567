/*
 * Holds process-wide video playback settings as a lazily created singleton: a session mute flag
 * and a playback position cache limited to 50 items. LifecycleListener runs when the app enters
 * the foreground. It clears the position cache after more than 5 minutes away. It resets the mute
 * flag to the user's stored default on the first foreground or after at least 20 minutes away. It
 * then reports the mute state to Analytics. Entering the background records the timestamp these
 * checks use.
 */
package com.velvera.videoapp.data;

import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.application.ApplicationStateCallbacks;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.VideoPlaybackPositionCache;

import timber.log.Timber;

public final class VideoPlayerConfiguration {

    private static final int CACHE_MAX_ITEM_COUNT = 50;

    private boolean mIsSessionAudioMuted;

    private final VideoPlaybackPositionCache mPositionCache;

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile VideoPlayerConfiguration sSingleton;

    private VideoPlayerConfiguration() {
        mPositionCache = new VideoPlaybackPositionCache(CACHE_MAX_ITEM_COUNT);
        // Reads the preference through the application context, so that context must be available
        // before the first getInstance call.
        setDefaultAudioConfiguration();
    }

    public static VideoPlayerConfiguration getInstance() {
        if (sSingleton == null) {
            synchronized (VideoPlayerConfiguration.class) {
                if (sSingleton == null) {
                    sSingleton = new VideoPlayerConfiguration();
                }
            }
        }

        return sSingleton;
    }

    public VideoPlaybackPositionCache getPositionCache() {
        return mPositionCache;
    }

    public boolean isSessionAudioMuted() {
        return mIsSessionAudioMuted;
    }

    public void setSessionAudioMuted(boolean isSessionAudioMuted) {
        mIsSessionAudioMuted = isSessionAudioMuted;
    }

    public void setDefaultAudioConfiguration() {
        mIsSessionAudioMuted = PrefUtils.isAudioMutedByDefault(BuzzFeedVideoApplication.getContext());
    }

    public static class LifecycleListener extends ApplicationStateCallbacks {

        /**
         * 20 * 60 * 1000 = 1,200,000 ms; 5 * 60 * 1000 = 300,000 ms for the position cache.
         */
        private static final long TIMEOUT_INTERVAL = 20 * 60 * 1000; // 20 minutes
        private static final long TIMEOUT_INTERVAL_POSITION_CACHE = 5 * 60 * 1000;

        private static final long TIMEOUT_INTERVAL_QA = 10 * 1000;

        private long mLastSessionTimestamp;

        public LifecycleListener() {
            // -1 marks that the app has never gone to the background in this listener's lifetime.
            mLastSessionTimestamp = -1;
        }

        @Override
        public void onApplicationEnterForeground() {
            // Example: backgrounded at t and back at t + 360,000 ms, which is more than 300,000,
            // so the cache is cleared. The mute flag is kept because 360,000 is less than
            // 1,200,000. With -1 the difference is the whole clock value, so the cache is also
            // cleared on the first foreground.
            if ((System.currentTimeMillis() - mLastSessionTimestamp) > TIMEOUT_INTERVAL_POSITION_CACHE) {
                Timber.d("Clearing video position cache.");
                // If we have been gone longer than TIMEOUT_INTERVAL_POSITION_CACHE, clear cache.
                VideoPlayerConfiguration.getInstance().getPositionCache().clearCache();
            }

            if (mLastSessionTimestamp == -1 ||
                    (System.currentTimeMillis() - mLastSessionTimestamp) >= getTimeoutInterval()) {

                VideoPlayerConfiguration.getInstance().setDefaultAudioConfiguration();
            }

            // Reported on every foreground, whether or not the flag was just reset.
            boolean isAudioMuted = VideoPlayerConfiguration.getInstance().isSessionAudioMuted();
            Analytics.getInstance().setAudioMutedState(isAudioMuted);
        }

        @Override
        public void onApplicationEnterBackground() {
            // We store the last session timestamp so we know how to handle audio configuration
            // when entering the application.
            mLastSessionTimestamp = System.currentTimeMillis();
        }

        private long getTimeoutInterval() {
            return TIMEOUT_INTERVAL;
        }
    }
}
