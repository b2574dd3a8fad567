/*
 * Drives one shared player for a scrolling feed by attaching it to whichever FeedVideoTarget is
 * current. The target's TextureView supplies a SurfaceTexture, which onBindSurface wraps in a
 * Surface for the player. playWhenVideoTargetReady waits until that texture exists and then calls
 * play. Player state callbacks are then mirrored into the target's State and keep-screen-on flag.
 * The texture is kept across target swaps so that bindExistingSurfaceToVideoTarget can move it to
 * a new TextureView without re-preparing. Errors set mShouldShowError so the error view can be
 * shown again once a target is rebound.
 */
package com.velvera.videoapp.framework.player;

import android.app.Fragment;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.PlayerDebugOverlayHelper;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.PlayerErrorView;
import com.google.android.exoplayer.ExoPlayer;

import timber.log.Timber;

/**
 * Presenter for showing {@link FeedVideoTarget}s in scrollable containers.
 */
public class FeedVideoPlayerPresenter extends VideoPlayerPresenter {
    /**
     * One shared listener, installed on the current TextureView whenever a texture is captured or
     * a target is cleared; it replaces any one-shot listener set by playWhenVideoTargetReady.
     */
    private final ClearSurfaceTextureListener mSurfaceTextureListener;
    @Nullable
    private SurfaceTexture mSurfaceTexture;
    @Nullable
    private FeedVideoTarget mVideoTarget;
    @Nullable
    private PlayerErrorView mErrorView;
    @Nullable
    private Video mVideo;
    @Nullable
    private PlayerDebugOverlayHelper mDebugOverlayHelper;
    /**
     * Set by onError and cleared by a retry tap or a dismissal, so a pending error survives a
     * target swap and reappears in bindExistingSurfaceToVideoTarget.
     */
    private boolean mShouldShowError;
    private boolean mIsDebugOverlayEnabled = false;
    private boolean mHighQualitySourceEnabled = false;

    public FeedVideoPlayerPresenter() {
        super(BuzzFeedVideoApplication.getContext());

        mSurfaceTextureListener = new ClearSurfaceTextureListener();
        VideoPlayerConfiguration config = VideoPlayerConfiguration.getInstance();
        setPositionCache(config.getPositionCache());
    }

    @Nullable
    @Override
    protected Surface onBindSurface() {
        // Null until a texture has been captured and a player exists; each call wraps the texture
        // in a new Surface.
        if (mSurfaceTexture != null && getVideoPlayer() != null) {
            return new Surface(mSurfaceTexture);
        }

        return null;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        if (mVideoTarget != null) {
            // The ratio is display width over height, e.g. 1920x1080 at pixel ratio 1 gives 1.78,
            // and 640x480 at pixel ratio 1.5 gives 2.0; height 0 falls back to 1 to avoid dividing
            // by zero.
            float aspectRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
            mVideoTarget.onVideoSizeChanged(aspectRatio);
            // Playback has restarted again, so dismiss error view if visible.
            dismissErrorViewIfVisible();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        super.onStateChanged(playWhenReady, playbackState);
        if (mVideoTarget != null) {
            switch(playbackState) {
                case ExoPlayer.STATE_IDLE:
                    mVideoTarget.setState(VideoTarget.State.STOPPED);
                    postKeepOnScreenIfNeeded((View) mVideoTarget, false);
                    break;
                case ExoPlayer.STATE_PREPARING:
                case ExoPlayer.STATE_BUFFERING:
                    // While looping, the player buffers again at position 0; reporting PLAYING
                    // there keeps the target from flashing its preparing state between loops.
                    if (isCurrentlyLooping() && getPlayerPosition() <= 0) {
                        mVideoTarget.setState(VideoTarget.State.PLAYING);
                    } else {
                        mVideoTarget.setState(VideoTarget.State.PREPARING);
                    }
                    break;
                case ExoPlayer.STATE_READY:
                    mVideoTarget.setState(VideoTarget.State.PLAYING);
                    postKeepOnScreenIfNeeded((View) mVideoTarget, true);
                    break;
                case ExoPlayer.STATE_ENDED:
                    // With looping on, the end of a pass keeps the target in PLAYING because
                    // another pass follows.
                    mVideoTarget.setState(isLoopingEnabled() ? VideoTarget.State.PLAYING :
                            VideoTarget.State.STOPPED);
                    break;
                default:
                    Timber.e("Unknown state " + playbackState);
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        super.onError(exception);

        // Recorded even when no target or error view is bound, so the error can still be shown
        // later on a rebound target.
        mShouldShowError = true;

        if (ensureErrorViewBoundToTarget()) {
            showErrorView();
        }
    }

    /**
     * Re-anchors the error view on every call and returns true only when both a target and an
     * error view are present.
     */
    private boolean ensureErrorViewBoundToTarget() {
        boolean isErrorViewBoundToTarget;
        if (mVideoTarget != null && mErrorView != null) {
            // Anchor the error view to the video target's container.
            mErrorView.setAnchorView((ViewGroup) mVideoTarget);
            isErrorViewBoundToTarget = true;
        } else {
            isErrorViewBoundToTarget = false;
        }

        return isErrorViewBoundToTarget;
    }

    private void showErrorView() {
        if (mErrorView != null) {
            Context context = BuzzFeedVideoApplication.getContext();
            // Connected devices get the loading message; devices without a mobile or wifi
            // connection get the internet-connection message.
            @StringRes int message = NetUtils.isConnectedMobileOrWifi(context) ?
                    R.string.error_message_loading : R.string.error_internet_connection;
            mErrorView.setErrorMessage(message)
                    .setAction(R.string.error_action_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserStepLogger.logClickEvent(view);
                            // Retry goes through the normal start path, so it also waits for the
                            // texture if the view does not have one yet.
                            playWhenVideoTargetReady();

                            // Track that error has been dismissed.
                            mShouldShowError = false;
                        }
                    })
                    .show();
        }
    }

    @Override
    public void stop() {
        stopDebugOverlayHelper();

        super.stop();

        // With the texture dropped, a later bindExistingSurfaceToVideoTarget only logs; playback
        // must restart through playWhenVideoTargetReady, which captures a texture afresh.
        mSurfaceTexture = null;

        resetVideoTargetSurfaceTextureListener();
    }

    @Override
    public void releasePlayer() {
        stopDebugOverlayHelper();

        // Discarded because it wraps the player being released; play builds a new one around the
        // next player.
        mDebugOverlayHelper = null;

        super.releasePlayer();

        mSurfaceTexture = null;

        resetVideoTargetSurfaceTextureListener();
    }

    private void stopDebugOverlayHelper() {
        if (mIsDebugOverlayEnabled && mDebugOverlayHelper != null) {
            mDebugOverlayHelper.stop();
        }
    }

    private void resetVideoTargetSurfaceTextureListener() {
        if (mVideoTarget != null) {
            mVideoTarget.setState(VideoTarget.State.STOPPED);
            mVideoTarget.getTextureView()
                    .setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    /**
     * Used after a configuration change: setVideoTarget first clears the old target, then the held
     * texture is set on the new TextureView so the prepared player keeps rendering without a
     * restart. It does nothing useful unless a texture is still held, that is unless stop or
     * releasePlayer ran since it was captured.
     */
    public void bindExistingSurfaceToVideoTarget(FeedVideoTarget videoTarget) {
        setVideoTarget(videoTarget);

        if (mVideoTarget != null && mSurfaceTexture != null) {
            TextureView textureView = mVideoTarget.getTextureView();
            textureView.setSurfaceTexture(mSurfaceTexture);
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);

            // Check if an error needs to be displayed.
            final boolean isErrorBound = mShouldShowError && ensureErrorViewBoundToTarget();
            if (isErrorBound) {
                mVideoTarget.setState(VideoTarget.State.STOPPED);
                showErrorView();
            } else {
                mVideoTarget.setState(VideoTarget.State.PLAYING);
            }

            // Update any 'keep screen on' state (postpone until next display loop).
            postKeepOnScreenIfNeeded((View) mVideoTarget, !isErrorBound);
        } else {
            Timber.d("Required components are not available.");
        }
    }

    /**
     * Does nothing without a target or content. If the TextureView already has a texture it is
     * captured and play runs at once; otherwise a one-shot listener waits for one, then swaps
     * itself for the shared listener before playing.
     */
    public void playWhenVideoTargetReady() {
        if (mVideoTarget != null && isContentAvailable()) {
            final TextureView textureView = mVideoTarget.getTextureView();
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                textureView.setSurfaceTextureListener(mSurfaceTextureListener);
                mSurfaceTexture = surfaceTexture;
                play();
            } else {
                textureView.setSurfaceTextureListener(new ClearSurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        textureView.setSurfaceTextureListener(mSurfaceTextureListener);
                        mSurfaceTexture = surface;
                        play();
                    }
                });
            }
        }
    }

    @Override
    public void play() {
        super.play();

        if (mVideoTarget != null) {
            // PREPARING is shown at once; onStateChanged later moves the target to PLAYING on
            // STATE_READY.
            mVideoTarget.setState(VideoTarget.State.PREPARING);

            BuzzFeedVideoPlayer player = getVideoPlayer();
            if (mIsDebugOverlayEnabled && player != null) {
                // Created lazily on the first play with the overlay on and reused until
                // releasePlayer discards it.
                if (mDebugOverlayHelper == null) {
                    mDebugOverlayHelper = new PlayerDebugOverlayHelper(player);
                }

                mVideoTarget.setDebugViewVisible(true);
                mDebugOverlayHelper.setTextView(mVideoTarget.getDebugTextView());
                mDebugOverlayHelper.start();
            }
        }
    }

    @Override
    public void resume() {
        // A prepared player resumes in place; otherwise playback starts over through the
        // texture-waiting path.
        if (isPlayerPrepared()) {
            super.resume();
        } else {
            playWhenVideoTargetReady();
        }
    }

    private void dismissErrorViewIfVisible() {
        if (mErrorView != null && mErrorView.isErrorViewShowing()) {
            mErrorView.dismiss();

            // Track that error has been dismissed.
            mShouldShowError = false;
        }
    }

    @Override
    public void onFragmentDestroyView(@NonNull Fragment fragment) {
        // The views are gone, so references to them are dropped; the texture is kept here and only
        // released in onFragmentDestroy.
        super.onFragmentDestroyView(fragment);
        mVideoTarget = null;
        mErrorView = null;
    }

    @Override
    public void onFragmentDestroy(@NonNull Fragment fragment) {
        super.onFragmentDestroy(fragment);
        // Only a texture still held is released; stop and releasePlayer already dropped the
        // reference without releasing it.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
    }

    /**
     * The model is kept for getVideo, which the coordinator uses to match video ids; looping
     * follows the model's own flag.
     */
    public void setContent(@NonNull Video video) {
        mVideo = video;
        String url = mHighQualitySourceEnabled ? VideoHelper.getVideoUrlHighQuality(video) :
            VideoHelper.getVideoUrl(video);
        setContent(url, VideoType.HLS);
        setLoopingEnabled(mVideo.isLoopEnabled());
    }

    public void setErrorView(@Nullable PlayerErrorView errorView) {
        mErrorView = errorView;
    }

    public void setVideoTarget(@Nullable FeedVideoTarget videoTarget) {
        // Reference comparison: setting the same target again is a no-op, so its state and
        // listener are left untouched.
        if (mVideoTarget != videoTarget) {
            // Ensure any listener or surface attached is detached before
            ensureCurrentVideoTargetCleared();

            // Set the new video target.
            mVideoTarget = videoTarget;
        }
    }

    /**
     * Public so focus loss can detach a target without supplying a new one: it dismisses any
     * error, marks the target STOPPED, restores the shared listener and forgets the target.
     */
    public void ensureCurrentVideoTargetCleared() {
        // Ensure view's surface texture listener is removed.
        if (mVideoTarget != null) {
            // Dismiss error view -- if showing.
            dismissErrorViewIfVisible();

            mVideoTarget.setState(VideoTarget.State.STOPPED);
            // Ensure the last surface texture listener is cleared from the view.
            TextureView textureView = mVideoTarget.getTextureView();
            // Replacing a pending one-shot listener here stops a late texture callback from
            // starting playback on a target that is no longer current.
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
            mVideoTarget = null;
        }
    }

    @Nullable
    public Video getVideo() {
        return mVideo;
    }

    /**
     * If value differs from the view's current keep-screen-on state, then post an operation to
     * the view's message queue to set its state.
     */
    private static void postKeepOnScreenIfNeeded(final View view, final boolean keepScreenOn) {
        // The comparison reads the view's current flag, so a change that is posted but has not yet
        // run is not seen.
        if (view.getKeepScreenOn() != keepScreenOn) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setKeepScreenOn(keepScreenOn);
                }
            });
        }
    }
}
