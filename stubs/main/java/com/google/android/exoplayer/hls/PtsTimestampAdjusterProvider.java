// Stand-in for ExoPlayer r1.5's PtsTimestampAdjusterProvider (the media player is not served):
// no samples are read, so there are no timestamps to adjust.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
