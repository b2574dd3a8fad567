// Stand-in for ExoPlayer r1.5's CodecCounters (the media player is not served): the stand-in
// initialises no codec, so the count stays 0.
package com.google.android.exoplayer;

public final class CodecCounters {
    public int codecInitCount;

    public String getDebugString() {
        return "cic:" + codecInitCount;
    }
}
