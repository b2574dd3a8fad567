// Stand-in for ExoPlayer r1.5's MediaCodecSelector (the media player is not served): nothing is
// decoded, so there is no codec to select.
package com.google.android.exoplayer;

public final class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
