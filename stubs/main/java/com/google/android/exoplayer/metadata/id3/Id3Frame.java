// Stand-in for ExoPlayer r1.5's Id3Frame (the media player is not served): an ID3 frame; none is
// ever read.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
