package com.velvera.android.buzzfeedvideoplayer.player;

import android.os.Handler;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * A {@link BandwidthMeter} that measures with a {@link DefaultBandwidthMeter} but never reports more
 * than the bitrate limit, so stream selection stays at or under the limit.
 */
public final class LimitingBandwidthMeter implements BandwidthMeter {

    private final DefaultBandwidthMeter mBandwidthMeter;

    /**
     * Long.MAX_VALUE means no limit.
     */
    private volatile long mBitrateLimit = Long.MAX_VALUE;

    public LimitingBandwidthMeter(final Handler eventHandler, final EventListener eventListener) {
        mBandwidthMeter = new DefaultBandwidthMeter(eventHandler, eventListener);
    }

    public void setBitrateLimit(final long bitrateLimit) {
        mBitrateLimit = bitrateLimit;
    }

    /**
     * Before anything has been measured a limit is the best estimate there is, so the first stream
     * chosen already keeps to it.
     */
    @Override
    public long getBitrateEstimate() {
        final long estimate = mBandwidthMeter.getBitrateEstimate();
        if (estimate == NO_ESTIMATE) {
            return mBitrateLimit == Long.MAX_VALUE ? NO_ESTIMATE : mBitrateLimit;
        }
        return Math.min(estimate, mBitrateLimit);
    }
}
