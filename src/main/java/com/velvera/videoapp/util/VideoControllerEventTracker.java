/*
 * Forwards video controller callbacks to the Analytics singleton as player events, and skips
 * pause, resume and scrub-stop events while tracking is suspended through setSuspendTracking. A
 * scrub is reported as a pair: the start position is kept in a field when scrubbing starts and
 * sent with the stop position when it ends. User actions ignore the suspend flag: share opens a
 * share flow built from the current player metadata, and volume and mute actions update the muted
 * state.
 */
package com.velvera.videoapp.util;

import android.content.Context;
import android.media.AudioManager;

import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.PlayerMetaData;
import com.velvera.videoapp.ui.view.VideoController;
import com.velvera.videoapp.ui.view.VideoControllerCallbacksImpl;

import timber.log.Timber;

/**
 * This class is responsible for tracking Analytics Events associated with the
 * {@link com.velvera.videoapp.ui.view.VideoController}
 */
public class VideoControllerEventTracker extends VideoControllerCallbacksImpl {

    private final Context mContext;
    private final String mScreenType;
    private AudioManager mAudioManager;
    private boolean mSuspendTracking = false;
    /**
     * Holds the position from the latest scrub start; it stays 0 until the first scrub begins.
     */
    private long mControllerScrubStart;

    public VideoControllerEventTracker(Context context, String screenType) {
        mContext = context;
        mScreenType = screenType;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onVideoControllerPaused(long currentPosition) {
        if (!ensureTrackingEnabled()) {
            return;
        }
        Analytics.getInstance()
            .trackPlayerControlButtonEvent(Analytics.VideoControllerButton.PAUSE, currentPosition);
    }

    @Override
    public void onVideoControllerResumed(long currentPosition) {
        if (!ensureTrackingEnabled()) {
            return;
        }
        Analytics.getInstance()
            .trackPlayerControlButtonEvent(Analytics.VideoControllerButton.RESUME, currentPosition);
    }

    @Override
    public void onVideoControllerScrubStarted(long oldPosition) {
        // Recorded even while suspended, so a scrub that stops after tracking resumes still
        // reports its real start.
        this.mControllerScrubStart = oldPosition;
    }

    @Override
    public void onVideoControllerScrubStopped(long newPosition) {
        if (!ensureTrackingEnabled()) {
            return;
        }
        Analytics.getInstance().trackPlayerControlScrubEvent(mControllerScrubStart, newPosition);
    }

    /**
     * Gate for the tracked callbacks: logs and returns false while suspended, true otherwise.
     */
    private boolean ensureTrackingEnabled() {
        if(mSuspendTracking){
            Timber.d("Analytics tracking has been suspended.");
            return false;
        }
        return true;
    }

    @Override
    public void onVideoControllerUserAction(VideoController.UserAction userAction, int currentPosition) {
        PlayerMetaData playerMetaData = Analytics.getInstance().getPlayerMetaData();
        if (userAction == VideoController.UserAction.SHARE) {
            ShareUtil.shareVideo(mContext,
                playerMetaData.selectedVideo,
                playerMetaData.positionInFeed,
                playerMetaData.screenNameVideoViewSegment,
                playerMetaData.videoTs,
                "player_controls");
            // Share has no playback position here, so the event is logged with 0; returning skips
            // the volume handling below.
            Analytics.getInstance()
                .trackPlayerControlButtonEvent(Analytics.VideoControllerButton.SHARE, 0L);
            return;
        }

        // Read before the switch because mute and unmute report only when the music stream is
        // audible; at volume 0 pressing mute leaves the state unchanged. Volume up and down always
        // set it, and other actions do nothing.
        int amVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (userAction) {
            case VOLUME_UP:
                Analytics.getInstance().setAudioMutedState(false, currentPosition);
                break;
            case VOLUME_DOWN:
                Analytics.getInstance().setAudioMutedState(true, currentPosition);
                break;
            case BUTTON_MUTE:
                if (amVolume != 0) {
                    Analytics.getInstance().setAudioMutedState(true, currentPosition);
                }
                break;
            case BUTTON_UN_MUTE:
                if (amVolume != 0) {
                    Analytics.getInstance().setAudioMutedState(false, currentPosition);
                }
                break;
        }
    }

    public void setSuspendTracking(boolean suspendTracking) {
        this.mSuspendTracking = suspendTracking;
    }
}
