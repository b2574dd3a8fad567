// Stand-in for ExoPlayer r1.5's DefaultLoadControl (the media player is not served): nothing is
// loaded, so it controls nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl(Allocator allocator) {
    }
}
