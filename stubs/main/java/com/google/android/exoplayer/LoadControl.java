// Stand-in for ExoPlayer r1.5's LoadControl (the media player is not served): nothing is loaded.
package com.google.android.exoplayer;

public interface LoadControl {
}
