// Stand-in for ExoPlayer r1.5's BandwidthMeter (the media player is not served): an estimate of
// the bitrate the network gives.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /** Bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
