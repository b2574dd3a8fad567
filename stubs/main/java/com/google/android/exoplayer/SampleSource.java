// Stand-in for ExoPlayer r1.5's SampleSource (the media player is not served): it reads no
// samples, it only tells the length of its media.
package com.google.android.exoplayer;

public interface SampleSource {
    /** The media's length, or ExoPlayer.UNKNOWN_TIME. */
    long getDurationMs();
}
