/*
 * Drives a standalone video view: it renders into the target's SurfaceView, maps player state
 * changes to target states, turns player errors into a retry prompt, and loads the video's
 * thumbnail into the target's curtain view. The surface holder callbacks pass surface creation and
 * destruction to the base player class. Fragment pause releases the player, resume calls play, and
 * view destruction drops the target and video. setContent stores the video that the curtain image
 * and looping setting are read from.
 */
package com.velvera.videoapp.standaloneplayer;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.framework.player.VideoPlayerPresenter;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.logging.UserStepLogger;
import com.google.android.exoplayer.ExoPlayer;

import timber.log.Timber;

public final class StandalonePlayerPresenter extends VideoPlayerPresenter implements SurfaceHolder.Callback {
    private StandaloneVideoTarget mTarget;

    /**
     * Decides whether setContent picks the high-quality URL or the regular one.
     */
    private boolean mHighQualitySourceEnabled = false;

    private Video mVideo;

    @Nullable
    private UserActionListener mUserActionListener;

    public interface UserActionListener {
        void onVideoSurfaceClicked();
    }

    public StandalonePlayerPresenter(StandaloneVideoTarget target) {
        super(BuzzFeedVideoApplication.getContext());
        mTarget = target;
        mHighQualitySourceEnabled = false;
        // Relies on mTarget being assigned first; with a null target no surface callback or click
        // listener is attached.
        configureListeners();
    }

    /**
     * Wires up the surface holder callback and the surface click listener.
     */
    private void configureListeners() {
        if (mTarget == null) {
            return;
        }

        SurfaceView surfaceView = mTarget.getSurfaceView();
        if (surfaceView != null) {
            // Registering this presenter lets surfaceCreated and surfaceDestroyed keep the base
            // class in step with the surface's lifetime.
            surfaceView.getHolder().addCallback(this);
        }

        ((View) mTarget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click is logged, but it is only forwarded when a listener has been set;
                // the listener may be null or replaced at any time.
                UserStepLogger.logClickEvent(v);
                if (mUserActionListener != null) {
                    mUserActionListener.onVideoSurfaceClicked();
                }
            }
        });
    }

    @Override
    protected Surface onBindSurface() {
        SurfaceView surfaceView = mTarget.getSurfaceView();
        return surfaceView.getHolder().getSurface();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        if (mTarget == null) {
            return;
        }

        // Display ratio is width times pixel aspect over height, e.g. 1280 × 1.0 / 720 ≈ 1.78; a
        // zero height yields 1 to avoid dividing by zero.
        float videoRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
        mTarget.onVideoSizeChanged(videoRatio);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        super.onStateChanged(playWhenReady, playbackState);
        // The base class still sees every state change; only the view updates are skipped once the
        // target is gone or no player exists.
        if (mTarget == null || getVideoPlayer() == null) {
            return;
        }

        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                // With looping on, reaching the end keeps the target in PLAYING instead of showing
                // STOPPED.
                mTarget.setState(isLoopingEnabled() ? VideoTarget.State.PLAYING : VideoTarget.State.STOPPED);
                break;
            case ExoPlayer.STATE_READY:
                mTarget.setState(VideoTarget.State.PLAYING);
                break;
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_PREPARING:
                VideoTarget.State state = VideoTarget.State.PREPARING;
                // If we are looping and currently at the beginning of the video, we can set the current
                // state to PLAYING since we will not block the presentation of the curtain by doing so.
                if (isCurrentlyLooping() && getPlayerPosition() <= 0) {
                    state = VideoTarget.State.PLAYING;
                }
                mTarget.setState(state);
                break;
            case ExoPlayer.STATE_IDLE:
                mTarget.setState(VideoTarget.State.STOPPED);
                break;
            default:
                Timber.e("Unknown playback state: " + playbackState);
                break;
        }

        // Keep the screen on while playback is requested.
        if (mTarget.getSurfaceView().getKeepScreenOn() != playWhenReady) {
            mTarget.getSurfaceView().setKeepScreenOn(playWhenReady);
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);

        if (mTarget != null) {
            Context context = BuzzFeedVideoApplication.getContext();
            // A connected device gets the loading-error message and an offline one gets the
            // connection message; both share the same retry action.
            int errorMessage = NetUtils.isConnectedMobileOrWifi(context)
                    ? R.string.error_message_loading
                    : R.string.error_internet_connection;

            mTarget.showError(errorMessage, R.string.error_action_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserStepLogger.logClickEvent(v);
                    // Retry asks the base class to prepare the player again, passing true.
                    preparePlayer(true);
                }
            });
        }
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
        super.onFragmentPause(fragment);
        // Pausing releases the player entirely; the matching resume calls play to start again.
        releasePlayer();
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
        super.onFragmentResume(fragment);
        play();
    }

    @Override
    public void onFragmentDestroyView(Fragment fragment) {
        super.onFragmentDestroyView(fragment);
        if (mTarget != null) {
            // Cancels any Glide load into the curtain view before the target reference is dropped.
            Glide.clear(mTarget.getCurtainView());
        }
        // From here on, callbacks that check mTarget return early, and setContent must run again
        // before a curtain image is loaded.
        mTarget = null;
        mVideo = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        updateSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        clearSurface(true);
    }

    public void setContent(@NonNull Video video) {
        mVideo = video;
        // The URL is always played as HLS, whichever quality is chosen.
        setContent(mHighQualitySourceEnabled ? VideoHelper.getVideoUrlHighQuality(video) : VideoHelper.getVideoUrl(video),
                VideoType.HLS);
        // Looping is taken from the video, and onStateChanged reads it when playback ends or
        // buffers.
        setLoopingEnabled(mVideo.isLoopEnabled());
        updateCurtainCoverImage();
    }

    private void updateCurtainCoverImage() {
        String thumbnailUrl = mVideo.getThumbnailUrl();
        // TextUtils.isEmpty treats null as empty, so a missing thumbnail or a destroyed target
        // skips the image load.
        if (mTarget != null && !TextUtils.isEmpty(thumbnailUrl)) {
            Glide.with(BuzzFeedVideoApplication.getContext())
                    .load(thumbnailUrl)
                    .placeholder(R.drawable.placeholder_loading_drawable)
                    .into(mTarget.getCurtainView());
        }

    }

    public void setUserActionListener(@Nullable UserActionListener userActionListener) {
        mUserActionListener = userActionListener;
    }
}
