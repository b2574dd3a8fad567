// Stand-in for ExoPlayer r1.5's PlayerControl (the media player is not served): a
// MediaPlayerControl over an ExoPlayer, for media controller views.
package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl implements MediaController.MediaPlayerControl {
    private final ExoPlayer mPlayer;

    public PlayerControl(ExoPlayer player) {
        mPlayer = player;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /** The stand-in opens no audio session. */
    @Override
    public int getAudioSessionId() {
        // Returns 0 here, while ExoPlayer's PlayerControl throws UnsupportedOperationException.
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // The raw position is passed through even when the duration is unknown; ExoPlayer's
        // PlayerControl reports 0 then.
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) mPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.getPlayWhenReady();
    }

    @Override
    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int timeMillis) {
        mPlayer.seekTo(timeMillis);
    }
}
