/*
 * Draws a playback bar for an attached ObservablePlayerControl: a seek bar scaled to 0–1000,
 * elapsed and remaining time labels, and play/pause, mute and share buttons. A weakly referencing
 * Handler reads the player's position and reschedules itself about once a second while updates are
 * started, no drag is active and the player is playing. startProgressUpdates and
 * stopProgressUpdates turn that loop on and off. Button clicks, scrubbing, touches and keys act on
 * the player and are reported to every registered VideoControllerCallbacks. setVideoPlayer
 * attaches the player, and most handlers return early when none is attached.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.UserStepLogger;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom view for displaying playback controls for an ObservablePlayerControl.
 */
public class VideoController extends FrameLayout {

    /**
     * Reported through onVideoControllerUserAction together with the player's current position;
     * VOLUME_DOWN and VOLUME_UP are sent when a volume key makes AudioWatcher mute or unmute the
     * player.
     */
    public enum UserAction {
        PLAY_PAUSE,
        SHARE,
        SCRUB_START,
        SCRUB_STOP,
        BUTTON_MUTE,
        BUTTON_UN_MUTE,
        VOLUME_UP,
        VOLUME_DOWN
    }

    /**
     * The what code for progress-loop messages; it is only compared with msg.what and used to
     * remove pending ticks.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 500;
    private static final String FORMAT_TIME_DURATION_MEDIUM = "%02d:%02d"; // MM:SS
    private static final String FORMAT_TIME_DURATION_SHORT = "%d:%02d"; // M:SS
    private static final String FORMAT_TIME_DURATION_LONG = "%d:%02d:%02d"; // H:MM:SS
    /**
     * Copy-on-write, so a callback may add or remove callbacks during a notification loop without
     * disturbing that loop.
     */
    private final CopyOnWriteArrayList<VideoControllerCallbacks> mCallbacks;
    private final AudioWatcher mAudioWatcher;

    @BindColor(R.color.media_control_progress_knob)
    ColorStateList mThumbColor;
    @BindDrawable(R.drawable.ic_player_knob)
    Drawable mThumbDrawable;
    @Bind(R.id.mediacontroller_progress)
    SeekBar mProgress;
    @Bind(R.id.mediacontroller_time_end)
    TextView mEndTime;
    @Bind(R.id.mediacontroller_time_current)
    TextView mCurrentTime;
    @Bind(R.id.mediacontroller_pause_button)
    ImageButton mPauseButton;
    @Bind(R.id.mediacontroller_mute_button)
    ImageButton mMuteButton;
    @Bind(R.id.mediacontroller_share_button)
    ImageButton mShareButton;
    @Nullable
    private ObservablePlayerControl mPlayerControl;

    /**
     * mFormatter writes into mFormatBuilder, so getStringForTime empties the builder before each
     * use.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private Handler mHandler = new MessageHandler(this);
    /**
     * True from the first startProgressUpdates until the next stopProgressUpdates; the handler
     * only reschedules while it is set.
     */
    private boolean mHasStartedProgressUpdates = false;
    /**
     * Set while the user drags the seek bar, so reads from the player do not move the thumb under
     * the finger.
     */
    private boolean mDragging = false;
    /**
     * The last position sought during a drag, reported to callbacks when the drag ends.
     */
    private long mSeekingPosition;

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep the view
     * alive; a tick for a collected view, or for a view with no player, is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<VideoController> mView;

        MessageHandler(VideoController view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoController view = mView.get();
            if (view == null || view.mPlayerControl == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    int pos = view.setProgressFromPlayerControl();
                    if (!view.mDragging && view.mHasStartedProgressUpdates && view
                            .mPlayerControl.isPlaying()) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        // The delay lands the next tick on the next whole second of playback. At
                        // pos 2350 it waits 1000 - 350 = 650 ms, so the counters change exactly
                        // when the second does.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers, including mHandler and mSeekListener, run before this body, so
     * initialize can attach the seek listener; initialize never touches mCallbacks, so creating
     * the list afterwards is fine.
     */
    public VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
        mCallbacks = new CopyOnWriteArrayList<>();
        mAudioWatcher = new AudioWatcher(context);
    }

    private void initialize(Context context) {
        // Inflates the layout into this view, then ButterKnife fills the bound views, colour,
        // drawable and click handlers; those fields are null until bind returns.
        inflate(context, R.layout.view_video_playback_controller, this);
        ButterKnife.bind(this);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Progress runs from 0 to 1000 rather than in milliseconds, so positions are scaled by the
        // duration wherever they are set or read.
        mProgress.setMax(1000);
        setCompatKnobTintColor();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * Workaround to set tint color for the mThumbDrawable resource.
     */
    private void setCompatKnobTintColor() {
        // wrap yields a drawable that DrawableCompat can tint, so the colour list is applied
        // before it becomes the thumb.
        Drawable knob = DrawableCompat.wrap(mThumbDrawable);
        DrawableCompat.setTintList(knob, mThumbColor);
        mProgress.setThumb(knob);
    }

    /**
     * Should be called when things are ready to start updating progress of playback.
     */
    public void startProgressUpdates() {
        // Only the first call after a stop refreshes the bar at once and sets the flag. Every call
        // refreshes both icons and queues a tick, which restarts the loop.
        if (!mHasStartedProgressUpdates) {
            setProgressFromPlayerControl();
            mHasStartedProgressUpdates = true;
        }

        updatePausePlayButton();
        updateVolumeMuteButton();
        mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
    }

    /**
     * Updates progress based on player's position.
     *
     * @return current player progress after update.
     */
    private int setProgressFromPlayerControl() {
        // Returns 0 without touching the views when there is no player or a drag is in progress.
        int position = 0;
        if (mPlayerControl != null && !mDragging) {
            position = mPlayerControl.getCurrentPosition();
            int duration = mPlayerControl.getDuration();
            updateProgressPosition(position, duration);
            int percent = mPlayerControl.getBufferPercentage();
            // Buffer percentage 0–100 is scaled onto the 0–1000 range, so 45% becomes 450.
            mProgress.setSecondaryProgress(percent * 10);
            updateCounters(position, duration);
        }
        return position;
    }

    /**
     * Sets progress in relation to the total duration passed...
     *
     * @param duration Duration of total video in milliseconds.
     */
    public void setProgress(int duration) {
        // With no player or a zero duration, this falls back to the reset state: progress 0 with
        // labels "-0:00" and "0:00".
        if (mPlayerControl == null || duration == 0) {
            resetProgress();
            return;
        }

        int position = mPlayerControl.getCurrentPosition();
        updateProgressPosition(position, duration);
        updateCounters(position, duration);
        mProgress.setSecondaryProgress(0);
    }

    private void updateProgressPosition(int position, int duration) {
        if (duration > 0) {
            // Long math keeps 1000 * position from overflowing an int; position 30000 of 120000
            // gives 250. A duration of zero or less leaves the bar unchanged.
            long pos = 1000L * position / duration;
            mProgress.setProgress((int) pos);
        }
    }

    private void updateCounters(int position, int duration) {
        mEndTime.setText(getStringForTime(duration - position, true));
        mCurrentTime.setText(getStringForTime(position));
    }

    public void updatePausePlayButton() {
        if (mPlayerControl != null && mPlayerControl.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.video_pause_button);
        } else {
            mPauseButton.setImageResource(R.drawable.video_play_button);
        }
    }

    public void updateVolumeMuteButton() {
        if (mPlayerControl != null && mPlayerControl.isAudioMuted()) {
            mMuteButton.setImageResource(R.drawable.ic_volume_up_white_24dp);
        } else {
            mMuteButton.setImageResource(R.drawable.ic_volume_off_white_24dp);
        }
    }

    /**
     * Stops the periodic progress updates.
     */
    public void stopProgressUpdates() {
        // Removing queued ticks and clearing the flag together end the loop, because handleMessage
        // only reschedules while the flag is set.
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mHasStartedProgressUpdates = false;
    }

    private String getStringForTime(int milliseconds) {
        return getStringForTime(milliseconds, false);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and picks a format: 65000 gives 1:05,
     * 725000 gives 12:05 and 3725000 gives 1:02:05. With remaining set, 0 gives -0:00, because the
     * returned text is the whole builder.
     */
    private String getStringForTime(int milliseconds, boolean remaining) {
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The builder is shared with mFormatter, so without clearing it the previous result would
        // be returned along with the new one.
        mFormatBuilder.setLength(0);
        if (remaining) {
            mFormatBuilder.append("-");
        }
        return hours > 0 ?
                mFormatter.format(FORMAT_TIME_DURATION_LONG, hours, minutes, seconds).toString() :
                ((minutes >= 10) ?
                        mFormatter.format(FORMAT_TIME_DURATION_MEDIUM, minutes, seconds).toString() :
                        mFormatter.format(FORMAT_TIME_DURATION_SHORT, minutes, seconds)
                                .toString());
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Removing pending ticks halts the loop until the drag ends.
            mDragging = true;
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            if (mPlayerControl != null) {
                long duration = mPlayerControl.getDuration();
                // Converts the bar's position before the drag back to milliseconds: progress 250
                // with duration 120000 gives 30000.
                long oldPosition = bar.getProgress() * duration / 1000;
                for (VideoControllerCallbacks cb : mCallbacks) {
                    cb.onVideoControllerScrubStarted(oldPosition);
                    cb.onVideoControllerUserAction(UserAction.SCRUB_START,
                            mPlayerControl.getCurrentPosition());
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mPlayerControl == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = mPlayerControl.getDuration();
            // Each user move seeks the player immediately, so progress 500 on a 90000 ms video
            // seeks to 45000. The current-time label follows the thumb because normal updates are
            // paused.
            long newposition = ((long) progress * duration) / 1000L;
            mPlayerControl.seekTo((int) newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(getStringForTime((int) newposition));
            }
            mSeekingPosition = newposition;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Dragging must be cleared first, or setProgressFromPlayerControl would skip the
            // refresh and the handler would not reschedule.
            mDragging = false;
            setProgressFromPlayerControl();
            startProgressUpdates();
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            if (mPlayerControl != null) {
                for (VideoControllerCallbacks cb : mCallbacks) {
                    // mSeekingPosition is only written in onProgressChanged, so if this drag
                    // produced no user moves it still holds an earlier value.
                    cb.onVideoControllerScrubStopped(mSeekingPosition);
                    cb.onVideoControllerUserAction(UserAction.SCRUB_STOP,
                            mPlayerControl.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Touches are reported to callbacks along with the drag state, and are never consumed, so they
     * continue to the parent.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        for (VideoControllerCallbacks cb : mCallbacks) {
            cb.onVideoControllerTouched(mDragging, ev);
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(@NonNull MotionEvent ev) {
        for (VideoControllerCallbacks cb : mCallbacks) {
            cb.onVideoControllerTouched(mDragging, ev);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // With no player attached, every key is reported as handled and is never passed to super.
        boolean handled = true;
        if (mPlayerControl != null) {
            int keyCode = event.getKeyCode();
            // Only the first down event counts, so held keys and key-up events do not toggle
            // playback repeatedly.
            final boolean uniqueDown =
                    event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
            // Headset hook, play/pause and space toggle playback; doPauseResume refreshes the
            // icon, and focus then moves to the pause button.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (uniqueDown) {
                    doPauseResume();
                    startProgressUpdates();
                    for (VideoControllerCallbacks cb : mCallbacks) {
                        cb.onVideoControllerKeyEvent(event);
                    }
                    if (mPauseButton != null) {
                        mPauseButton.requestFocus();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                // The play key and the pause/stop keys act only when the player is in the other
                // state, and they are consumed either way.
                if (uniqueDown && !mPlayerControl.isPlaying()) {
                    mPlayerControl.start();
                    startProgressUpdates();
                    for (VideoControllerCallbacks cb : mCallbacks) {
                        cb.onVideoControllerKeyEvent(event);
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (uniqueDown && mPlayerControl.isPlaying()) {
                    mPlayerControl.pause();
                    startProgressUpdates();
                    for (VideoControllerCallbacks cb : mCallbacks) {
                        cb.onVideoControllerKeyEvent(event);
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // AudioWatcher may mute or unmute the player first; the event then goes on to
                // super, and super's result is returned.
                mAudioWatcher.handleAudio(keyCode);
                handled = super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                // This key always requests MUTE; it never toggles.
                mPlayerControl.requestAudioAction(ObservablePlayerControl.AudioAction.MUTE);
                updateVolumeMuteButton();
                for (VideoControllerCallbacks cb : mCallbacks) {
                    cb.onVideoControllerUserAction(UserAction.BUTTON_MUTE,
                            mPlayerControl.getCurrentPosition());
                }
                handled = super.dispatchKeyEvent(event);
            } else {
                // Any other key is reported to callbacks, restarts the progress loop and is passed
                // on.
                for (VideoControllerCallbacks cb : mCallbacks) {
                    cb.onVideoControllerKeyEvent(event);
                }
                startProgressUpdates();
                handled = super.dispatchKeyEvent(event);
            }
        }
        return handled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPauseButton.setEnabled(enabled);
        mMuteButton.setEnabled(enabled);
        mShareButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
        // Updates stop whether the view is being enabled or disabled, so callers must start them
        // again after re-enabling.
        stopProgressUpdates();
        setAlpha(enabled ? 1f : 0.5f);
        super.setEnabled(enabled);
    }

    @OnClick(R.id.mediacontroller_pause_button)
    void onPauseButtonClicked() {
        UserStepLogger.logClickEvent(mPauseButton);
        // doPauseResume already sends the paused or resumed callback; PLAY_PAUSE follows with the
        // position after the change.
        doPauseResume();
        startProgressUpdates();
        if (mPlayerControl != null) {
            for (VideoControllerCallbacks cb : mCallbacks) {
                cb.onVideoControllerUserAction(UserAction.PLAY_PAUSE,
                        mPlayerControl.getCurrentPosition());
            }
        }
    }

    /**
     * Toggles according to the player's current state, reports the new state with the position
     * after the change, and refreshes the icon; it does nothing without a player.
     */
    private void doPauseResume() {
        if (mPlayerControl != null) {
            if (mPlayerControl.isPlaying()) {
                mPlayerControl.pause();
                for (VideoControllerCallbacks cb : mCallbacks) {
                    cb.onVideoControllerPaused(mPlayerControl.getCurrentPosition());
                }
            } else {
                mPlayerControl.start();
                for (VideoControllerCallbacks cb : mCallbacks) {
                    cb.onVideoControllerResumed(mPlayerControl.getCurrentPosition());
                }
            }
            updatePausePlayButton();
        }
    }

    @OnClick(R.id.mediacontroller_mute_button)
    void onMuteButtonClicked() {
        UserStepLogger.logClickEvent(mMuteButton);
        if (mPlayerControl != null) {
            // mute holds the state before the request, so a muted player is unmuted and reported
            // as BUTTON_UN_MUTE, and an unmuted one the other way round.
            boolean mute = mPlayerControl.isAudioMuted();
            mPlayerControl.requestAudioAction(mute ?
                    ObservablePlayerControl.AudioAction.UN_MUTE :
                    ObservablePlayerControl.AudioAction.MUTE);
            updateVolumeMuteButton();
            for (VideoControllerCallbacks cb : mCallbacks) {
                cb.onVideoControllerUserAction(mute ? UserAction.BUTTON_UN_MUTE : UserAction.BUTTON_MUTE,
                        mPlayerControl.getCurrentPosition());
            }
        }
    }

    @OnClick(R.id.mediacontroller_share_button)
    void onShareButtonClicked() {
        UserStepLogger.logClickEvent(mShareButton);
        if (mPlayerControl != null) {
            for (VideoControllerCallbacks cb : mCallbacks) {
                cb.onVideoControllerUserAction(UserAction.SHARE, mPlayerControl.getCurrentPosition());
            }
        }
    }

    /**
     * The null checks cover views cleared by unbind.
     */
    public void resetProgress() {
        if (mProgress != null) {
            mProgress.setProgress(0);
            mProgress.setSecondaryProgress(0);
        }
        if (mEndTime != null && mCurrentTime != null) {
            mEndTime.setText(getStringForTime(0, true));
            mCurrentTime.setText(getStringForTime(0));
        }
    }

    /**
     * Passing null detaches the player; the icons then show the play and volume-off states.
     */
    public void setVideoPlayer(@Nullable ObservablePlayerControl control) {
        mPlayerControl = control;
        updatePausePlayButton();
        updateVolumeMuteButton();
    }

    /** @param marginSpacing the spacing in pixels, not a dimension resource id */
    public void setControllerButtonSpacing(int marginSpacing) {
        // Sets only the right margin after each button and resets the other margins to 0; both
        // buttons must have margin layout params.
        if (mMuteButton != null && mPauseButton != null) {
            // set spacing after the mute button
            ViewGroup.MarginLayoutParams muteLayoutParams = (ViewGroup.MarginLayoutParams) mMuteButton.getLayoutParams();
            muteLayoutParams.setMargins(0, 0, marginSpacing, 0);
            mMuteButton.setLayoutParams(muteLayoutParams);

            // set spacing after the pause button
            ViewGroup.MarginLayoutParams pauseLayoutParams = (ViewGroup.MarginLayoutParams) mPauseButton.getLayoutParams();
            pauseLayoutParams.setMargins(0, 0, marginSpacing, 0);
            mPauseButton.setLayoutParams(pauseLayoutParams);
        }
    }

    /** @param height the height in pixels, not a dimension resource id */
    public void setControllerHeight(int height) {
        // A height of 0 leaves the layout unchanged; otherwise the existing layout params are
        // edited in place, so the view must already have them.
        if (height != 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }

    public void addCallback(VideoControllerCallbacks callbacks) {
        // Duplicate registrations are ignored, so each callback is notified once per event.
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    public void removeCallback(VideoControllerCallbacks callbacks) {
        if (mCallbacks.contains(callbacks)) {
            mCallbacks.remove(callbacks);
        }
    }

    public void clearCallbacks() {
        mCallbacks.clear();
    }

    /**
     * An inner class, so it reads the outer player and callbacks; it keeps the player's mute state
     * in step with the music stream volume when volume keys are pressed.
     */
    private class AudioWatcher {
        private AudioManager mAudioManager;

        public AudioWatcher(Context context) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        public void handleAudio(int keycode) {
            if (mPlayerControl != null) {
                boolean systemLevelMuted = mPlayerControl.isAudioMuted();
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Acts only when the player is muted or the music volume is 0 or 1. Volume down at
                // 1 while unmuted mutes; muted with volume above 1 unmutes; volume up at 0
                // unmutes; every other case returns with no change.
                if (systemLevelMuted || streamVolume <= 1) {
                    boolean shouldMute = false;
                    // Mute the video when volume down takes the device volume from one to zero
                    if (!systemLevelMuted && streamVolume == 1 && keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        shouldMute = true;
                    } else if ((streamVolume > 1) & systemLevelMuted) {
                        // Unmute the muted video when the device volume is above one
                        shouldMute = false;
                    } else if (streamVolume == 0 && keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                        // Unmute the video when the device volume is raised from zero
                        shouldMute = false;
                    } else {
                        return;
                    }
                    mPlayerControl.requestAudioAction(shouldMute ? ObservablePlayerControl.AudioAction.MUTE :
                            ObservablePlayerControl.AudioAction.UN_MUTE);
                    updateVolumeMuteButton();
                    // Muting is reported as VOLUME_DOWN and unmuting as VOLUME_UP.
                    UserAction action = shouldMute ? UserAction.VOLUME_DOWN :UserAction.VOLUME_UP;
                    for (VideoControllerCallbacks cb : mCallbacks) {
                        cb.onVideoControllerUserAction(action, mPlayerControl.getCurrentPosition());
                    }
                }
            }
        }
    }
}
