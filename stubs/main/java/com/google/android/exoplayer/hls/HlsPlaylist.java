// Stand-in for ExoPlayer r1.5's HlsPlaylist (the media player is not served): a parsed .m3u8 with
// the length of its media (the sum of its #EXTINF durations; ExoPlayer.UNKNOWN_TIME when none).
package com.google.android.exoplayer.hls;

public class HlsPlaylist {
    public final long durationMs;

    HlsPlaylist(long durationMs) {
        this.durationMs = durationMs;
    }
}
