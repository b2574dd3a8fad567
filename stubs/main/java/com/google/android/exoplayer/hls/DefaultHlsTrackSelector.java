// Stand-in for ExoPlayer r1.5's DefaultHlsTrackSelector (the media player is not served): the
// stand-in plays no variant stream, so there is nothing to select.
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {
    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }

    public static DefaultHlsTrackSelector newVttInstance() {
        return new DefaultHlsTrackSelector();
    }
}
