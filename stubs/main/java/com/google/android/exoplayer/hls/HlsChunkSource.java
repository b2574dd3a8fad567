// Stand-in for ExoPlayer r1.5's HlsChunkSource (the media player is not served): it loads no
// chunks; it keeps the fetched playlist, which tells the media's length.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

public final class HlsChunkSource {
    public static final int ADAPTIVE_MODE_NONE = 0;
    public static final int ADAPTIVE_MODE_SPLICE = 1;

    private final HlsPlaylist mPlaylist;

    public HlsChunkSource(boolean isMaster, DataSource dataSource, String playlistUrl,
            HlsPlaylist playlist, DefaultHlsTrackSelector trackSelector,
            BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider,
            int adaptiveMode) {
        mPlaylist = playlist;
    }

    long getDurationMs() {
        return mPlaylist.durationMs;
    }
}
