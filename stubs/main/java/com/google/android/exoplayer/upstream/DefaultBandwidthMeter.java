// Stand-in for ExoPlayer r1.5's DefaultBandwidthMeter (the media player is not served): the
// stand-in downloads no media, so there is nothing to measure and no estimate.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
