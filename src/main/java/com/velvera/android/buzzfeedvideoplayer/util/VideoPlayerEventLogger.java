/*
 * Implements all three player listener interfaces and logs each callback at debug or error level
 * under one tag. Every line except the video size carries the seconds since startSession(),
 * formatted to two decimals. It keeps no state besides the session start time, so one instance can
 * be set as Listener, InfoListener and InternalErrorListener of the same player.
 */
package com.velvera.android.buzzfeedvideoplayer.util;

import android.os.SystemClock;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;

import java.util.Locale;

/**
 * Logs a player's events, each with the seconds since {@link #startSession()}. Subclasses add to the
 * callbacks.
 */
public class VideoPlayerEventLogger implements BuzzFeedVideoPlayer.Listener,
        BuzzFeedVideoPlayer.InfoListener, BuzzFeedVideoPlayer.InternalErrorListener {

    private static final String TAG = LogUtils.makeLogTag(VideoPlayerEventLogger.class);
    /**
     * One short name per ExoPlayer state 1 to 5; index 0 is used for any value outside that range.
     */
    private static final String[] STATE_NAMES = {"?", "I", "P", "B", "R", "E"};

    /**
     * Stays 0 until startSession() runs, so times before it count from the elapsedRealtime origin.
     */
    private long mSessionStartTimeMs;

    public void startSession() {
        mSessionStartTimeMs = SystemClock.elapsedRealtime();
        LogUtils.LOGD(TAG, "start [0]");
    }

    public void endSession() {
        LogUtils.LOGD(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(final boolean playWhenReady, final int playbackState) {
        // Values such as 0 or 6 fall back to STATE_NAMES[0] instead of indexing out of bounds.
        final String state = playbackState > 0 && playbackState < STATE_NAMES.length
                ? STATE_NAMES[playbackState] : STATE_NAMES[0];
        LogUtils.LOGD(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + state + "]");
    }

    @Override
    public void onError(final Exception e) {
        LogUtils.LOGE(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height,
            final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        LogUtils.LOGD(TAG, "videoSizeChanged [" + width + ", " + height + ", "
                + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrateEstimate) {
        LogUtils.LOGD(TAG, "bandwidth [" + getSessionTimeString() + ", " + bytes + ", "
                + elapsedMs + ", " + bitrateEstimate + "]");
    }

    @Override
    public void onRendererInitializationError(final Exception e) {
        LogUtils.LOGE(TAG, "internalError [" + getSessionTimeString() + ", rendererInit]", e);
    }

    private String getSessionTimeString() {
        // Elapsed milliseconds in seconds, e.g. 1234 ms gives "1.23"; Locale.US keeps the decimal
        // point a dot.
        return String.format(Locale.US, "%.2f",
                (SystemClock.elapsedRealtime() - mSessionStartTimeMs) / 1000f);
    }
}
