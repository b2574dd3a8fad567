/*
 * Extends the player library's event logger to forward playback events to the app's Analytics
 * singleton. Each override calls super first, so the base logging still runs. The Provider
 * supplies the looping flag and player position, which the callbacks do not carry.
 */
package com.velvera.videoapp.framework.player;

import com.velvera.android.buzzfeedvideoplayer.util.VideoPlayerEventLogger;
import com.velvera.videoapp.analytics.Analytics;
import com.google.android.exoplayer.ExoPlayer;

public class EventTracker extends VideoPlayerEventLogger {
    private final Provider mProvider;

    /**
     * The provider must be non-null; it is dereferenced on the first STATE_ENDED and on every
     * video size change.
     */
    public EventTracker(Provider provider) {
        mProvider = provider;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        super.onStateChanged(playWhenReady, playbackState);
        // An end of playback with looping on counts as a loop; an end without looping reports
        // nothing; READY reports whether playback is running or paused through playWhenReady.
        if (playbackState == ExoPlayer.STATE_ENDED && mProvider.isLoopingEnabled()) {
            Analytics.getInstance()
                    .traceVideoLooping();
        } else if (playbackState == ExoPlayer.STATE_READY) {
            Analytics.getInstance()
                    .setIsPlaying(playWhenReady);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        // A start is reported on each size change, so two size changes within one playback report
        // two starts at their own positions.
        Analytics.getInstance()
                .onVideoStart(mProvider.getPlayerPosition());
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        super.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        Analytics.getInstance().setBitrate(bitrateEstimate);
    }

    /**
     * Exposes extra context info required for logging.
     */
    public interface Provider {
        boolean isLoopingEnabled();
        long getPlayerPosition();
    }
}
