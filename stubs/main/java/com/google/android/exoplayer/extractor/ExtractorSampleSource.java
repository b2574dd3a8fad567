// Stand-in for ExoPlayer r1.5's ExtractorSampleSource (the media player is not served): it reads
// no media file, so it cannot tell the length.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource implements SampleSource {
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize) {
    }

    @Override
    public long getDurationMs() {
        return ExoPlayer.UNKNOWN_TIME;
    }
}
