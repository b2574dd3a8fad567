// Stand-in for ExoPlayer r1.5's Allocator (the media player is not served): nothing is buffered.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
