// Stand-in for ExoPlayer r1.5's HlsSampleSource (the media player is not served): it reads no
// samples and reports no loads; its length is its chunk source's playlist's.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

public final class HlsSampleSource implements SampleSource {

    public interface EventListener {
    }

    private final HlsChunkSource mChunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl,
            int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
            int eventSourceId) {
        mChunkSource = chunkSource;
    }

    @Override
    public long getDurationMs() {
        return mChunkSource.getDurationMs();
    }
}
