// Stand-in for ExoPlayer r1.5's HlsMasterPlaylist (the media player is not served): a playlist of
// variant streams; subtitles holds its #EXT-X-MEDIA TYPE=SUBTITLES lines. The stand-in fetches no
// variant, so its length is unknown.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<String> subtitles;

    HlsMasterPlaylist(List<String> subtitles) {
        super(ExoPlayer.UNKNOWN_TIME);
        this.subtitles = subtitles;
    }
}
