// Stand-in for ExoPlayer r1.5's TrackRenderer (the media player is not served): it renders
// nothing; the stand-in player reads its source's duration and sends it messages.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    private final SampleSource mSource;

    protected TrackRenderer(SampleSource source) {
        mSource = source;
    }

    long getDurationMs() {
        return mSource.getDurationMs();
    }

    /** The player has become ready to play. */
    void onStarted() {
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
