// Stand-in for ExoPlayer r1.5's TextRenderer (the media player is not served): no subtitles are
// read, so it is handed no cues.
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
