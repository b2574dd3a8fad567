// Stand-in for ExoPlayer r1.5's chunk.Format (the media player is not served): a stream's id,
// bitrate and frame size (-1 when unknown).
package com.google.android.exoplayer.chunk;

public class Format {
    public String id;
    public int bitrate = -1;
    public int width = -1;
    public int height = -1;
}
