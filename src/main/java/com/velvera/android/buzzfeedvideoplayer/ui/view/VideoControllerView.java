/*
 * Builds a control bar in code (play/pause button, position text, seek bar, duration text) and
 * works against a MediaController.MediaPlayerControl set later. The mShowProgress runnable
 * refreshes the bar and, while the player plays and the view is visible, posts itself again every
 * second. show() restarts that loop and hide() cancels it. Dragging the seek bar pauses the loop
 * and seeks on each user change. The button and seek bar start disabled.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * MediaController-like overlay: a bar with play/pause, the position, a seek bar and the duration,
 * laid over the bottom of its anchor view. While shown it follows the player once a second.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * The seek bar runs from 0 to 1000, so one step is a thousandth of the duration.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final int PROGRESS_UPDATE_MS = 1000;

    private final ImageButton mPauseButton;
    private final TextView mCurrentTime;
    private final SeekBar mProgress;
    private final TextView mEndTime;
    private MediaController.MediaPlayerControl mPlayer;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // A paused player or a hidden view ends the loop; show() is what starts it again.
            if (mPlayer != null && mPlayer.isPlaying() && getVisibility() == VISIBLE) {
                postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    public VideoControllerView(final Context context) {
        super(context);
        final LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        addView(bar);

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Refreshes the play/pause icon at once and restarts the update loop, which
                // stopped if the player was paused.
                show();
            }
        });
        bar.addView(mPauseButton);

        mCurrentTime = new TextView(context);
        bar.addView(mCurrentTime);

        mProgress = new SeekBar(context);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    // Progress maps back to milliseconds, e.g. 250 of 1000 on a 120000 ms video
                    // seeks to 30000 ms; the long product avoids int overflow for videos longer
                    // than about 35 minutes.
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX));
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Stops the timed updates during a drag so they do not move the thumb under the
                // finger.
                removeCallbacks(mShowProgress);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                show();
            }
        });
        // Weight 1 with zero width gives the seek bar all the width the other views leave.
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mEndTime = new TextView(context);
        bar.addView(mEndTime);

        // Nothing to control until a player is set.
        setEnabled(false);
        updateProgress();
    }

    /**
     * Puts the controller over the bottom of the anchor view.
     */
    public void setAnchorView(final ViewGroup anchorView) {
        anchorView.addView(this, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setVideoPlayer(final MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updateProgress();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing first keeps a single chain of posted updates even when show() is called again.
        removeCallbacks(mShowProgress);
        mShowProgress.run();
    }

    public void hide() {
        removeCallbacks(mShowProgress);
        setVisibility(INVISIBLE);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        mPauseButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
    }

    private void updateProgress() {
        final boolean playing = mPlayer != null && mPlayer.isPlaying();
        final int position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        final int duration = mPlayer == null ? 0 : mPlayer.getDuration();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // For example, 30000 ms of 120000 ms gives 250; a zero duration shows 0 rather than
        // dividing by zero.
        mProgress.setProgress(duration > 0 ? (int) ((long) PROGRESS_MAX * position / duration) : 0);
        // Buffer percentage scaled to the 1000 range, e.g. 40% gives 400.
        mProgress.setSecondaryProgress(mPlayer == null ? 0 : mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(duration));
    }

    private static String formatTime(final int timeMs) {
        final int seconds = timeMs / 1000;
        // Minutes are not wrapped into hours, e.g. 125000 ms is "2:05" and 3725000 ms is "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
