// Stand-in for ExoPlayer r1.5's MetadataTrackRenderer (the media player is not served): no
// samples are read, so it hands no metadata to its renderer.
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class MetadataTrackRenderer<T> extends TrackRenderer {

    public interface MetadataRenderer<T> {
    }

    public MetadataTrackRenderer(SampleSource source, MetadataParser<T> metadataParser,
            MetadataRenderer<T> metadataRenderer, Looper metadataRendererLooper) {
        super(source);
    }
}
