/*
 * Wraps a BuzzFeedVideoPlayer for inline playback of one selected video at a time, creating the
 * player lazily and tearing it down in releasePlayer(). Callers set a video source and a
 * SurfaceTexture, then call play(), which builds a renderer from the video, the quality flag and
 * the bitrate limit, prepares the player, seeks to the position cached for that video and starts
 * it. stop(), releasePlayer() and onError() write the current position into the
 * VideoPlaybackPositionCache, while STATE_ENDED removes it and then loops or reports completion.
 * Raw player events go to Callbacks, start, stop and error go to OnPlaybackStateChangedListener,
 * and bitrate and playing state go to Analytics.
 */
package com.velvera.videoapp.data;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.RendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.android.buzzfeedvideoplayer.util.VideoPlayerEventLogger;
import com.velvera.android.buzzfeedvideoplayer.util.VideoUtils;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.util.VideoPlaybackPositionCache;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;

import timber.log.Timber;

/**
 * Registered as the player's listener, as the audio capabilities receiver's listener and as the
 * player control's callbacks for mute actions.
 */
public final class InlineVideoPlayer implements BuzzFeedVideoPlayer.Listener
        , AudioCapabilitiesReceiver.Listener
        , ObservablePlayerControl.Callbacks
{
    /**
     * Playback events for higher layers. onVideoPlaybackStopped gets playbackCompleted true only
     * when STATE_ENDED arrives without looping, and false from stop() and releasePlayer().
     */
    public interface OnPlaybackStateChangedListener
    {
        void onVideoPlaybackStarted(@NonNull ObservablePlayerControl playerControl
                                  , @NonNull BuzzFeedVideo videoSource
                                  , long playerPosition);

        void onVideoPlaybackStopped(@Nullable BuzzFeedVideo videoSource
                                  , boolean playbackCompleted
                                  , long playerPosition);

        void onVideoPlaybackError(@Nullable BuzzFeedVideo videoSource);
    }

    /**
     * Application context taken in the constructor; used for renderer building and the audio
     * receiver.
     */
    private final Context                                   mAppContext;
    private final VideoPlaybackPositionCache                mPlaybackPositionCache;

    /**
     * Null until the first onAudioCapabilitiesChanged, so by the equals contract that first call
     * counts as a change.
     */
    private AudioCapabilities                               mAudioCapabilities;
    private AudioCapabilitiesReceiver                       mAudioCapabilitiesReceiver;
    /**
     * Null until preparePlayer() creates it and again after releasePlayer(), so callers of
     * getPlayer() must null-check.
     */
    @Nullable
    private BuzzFeedVideoPlayer                             mVideoPlayer;
    /**
     * Rebuilt on every play(); setBitrateLimit pushes new limits into the current builder.
     */
    private RendererBuilder                                 mRendererBuilder;
    private Callbacks                                       mCallbacks;
    private BuzzFeedVideo                                   mSelectedVideo;
    private OnPlaybackStateChangedListener                  mOnPlaybackStateChangedListener;
    private SurfaceTexture                                  mSurfaceTexture;
    private BitRateListener                                 mBitRateListener;

    /**
     * True when the player must be prepared again: at creation, after stop() and after onError().
     * stop() does nothing while it is true.
     */
    private boolean                                         mPlayerNeedsPrepare = true;
    /**
     * Derived from the video in setVideoSource and read when STATE_ENDED arrives.
     */
    private boolean                                         mShouldLoopPlayback = false;

    private boolean mHighQualityVideoSourceEnabled          = false;
    /**
     * Applied to the player in each preparePlayer() that has a video, and changed by user mute
     * actions and setAudioMuted.
     */
    private boolean mIsAudioMuted                           = false;

    /**
     * Last state from onStateChanged. stop() compares it with STATE_ENDED, the state
     * onStateChanged handles as the end of playback.
     */
    private int                                             mCurrentPlaybackState = ExoPlayer.STATE_IDLE;
    /**
     * Last position read from the player or the cache; it is what listeners, Analytics and the
     * cache receive.
     */
    private long                                            mPlayerPosition = 0;
    /**
     * Starts UNLIMITED and is passed to the renderer builder on every play().
     */
    private NetUtils.BitrateLimit                           mBitrateLimit = NetUtils.BitrateLimit.UNLIMITED;

    /**
     * Sets up only the context, the receiver and the cache; the player itself is created in
     * preparePlayer().
     */
    public InlineVideoPlayer(Context appContext)
    {
        mAppContext = appContext.getApplicationContext();
        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mAppContext, this);
        mHighQualityVideoSourceEnabled = false;

        VideoPlayerConfiguration config = VideoPlayerConfiguration.getInstance();
        mPlaybackPositionCache = config.getPositionCache();
    }

    /**
     * Works in two stages: it creates and wires a player if there is none, then, only when both a
     * renderer builder and a video exist, configures it, prepares it once and seeks to the cached
     * position. With no video selected the player is created but left unprepared.
     */
    private void preparePlayer()
    {
        if (mVideoPlayer == null)
        {
            mVideoPlayer = new BuzzFeedVideoPlayer();
            mVideoPlayer.addListener(this);
            mPlayerNeedsPrepare = true;

            // A new logger session for each player instance; releasePlayer() ends it.
            mBitRateListener = new BitRateListener();
            mBitRateListener.startSession();

            ObservablePlayerControl control = mVideoPlayer.getPlayerControl();
            control.setCallbacks(this);

            // The same logger receives player, info and internal error events.
            mVideoPlayer.addListener(mBitRateListener);
            mVideoPlayer.setInfoListener(mBitRateListener);
            mVideoPlayer.setInternalErrorListener(mBitRateListener);
        }

        if (mRendererBuilder != null && mSelectedVideo != null)
        {
            mVideoPlayer.setRendererBuilder(mRendererBuilder);
            mVideoPlayer.setAudioMuted(mIsAudioMuted);

            // Prepares once per player until stop() or onError() sets the flag again, so a second
            // play() on a prepared player only re-seeks.
            if (mPlayerNeedsPrepare)
            {
                mVideoPlayer.prepare();
                mPlayerNeedsPrepare = false;
            }

            // Resume from the cached position of this video, if any.
            mPlayerPosition = mPlaybackPositionCache.getEntry(mSelectedVideo.getId());
            mVideoPlayer.seekTo(mPlayerPosition);
        }
    }

    public void releasePlayer()
    {
        if (mVideoPlayer != null)
        {
            // The position is read and cached before release() and before the field is nulled.
            // cacheSelectedVideoPosition does nothing once mVideoPlayer is null. After STATE_ENDED
            // the entry stays removed, as in stop().
            mPlayerPosition = mVideoPlayer.getCurrentPosition();
            if (mCurrentPlaybackState != ExoPlayer.STATE_ENDED)
            {
                cacheSelectedVideoPosition();
            }

            mVideoPlayer.release();
            mVideoPlayer.removeListener(this);
            // The Surface made in play() is released here because the player is discarded; after
            // stop() it is already null.
            if (mVideoPlayer.getSurface() != null)
            {
                mVideoPlayer.getSurface().release();
            }
            mVideoPlayer = null;
            mSurfaceTexture = null;

            // Ends the session begun in preparePlayer(); nulling the field lets the next player
            // start a fresh one.
            mBitRateListener.endSession();
            mBitRateListener = null;

            // Reports playbackCompleted false even if playback had ended, with the position just
            // read.
            notifyPlaybackStopped(false);
        }
    }

    /**
     * Owners register and unregister the receiver themselves to start and stop
     * onAudioCapabilitiesChanged calls.
     */
    public void registerAudioCapabilitiesReceiver()
    {
        mAudioCapabilitiesReceiver.register();
    }

    public void unregisterAudioCapabilitiesReceiver()
    {
        mAudioCapabilitiesReceiver.unregister();
    }

    /**
     * Builds a fresh renderer builder and prepares or re-seeks the player, but starts playback
     * only when a SurfaceTexture has been set. Without one the player is left unstarted and only
     * Analytics receives the position.
     */
    public void play()
    {
        mRendererBuilder = VideoUtils.getRendererBuilderFromVideo(mAppContext
                                                                , mSelectedVideo
                                                                , mHighQualityVideoSourceEnabled
                                                                , mBitrateLimit);

        preparePlayer();

        if (mSurfaceTexture != null && mVideoPlayer != null)
        {
            // A Surface from an earlier play is released once the new one replaces it.
            Surface oldSurface = mVideoPlayer.getSurface();
            mVideoPlayer.setSurface(new Surface(mSurfaceTexture));
            if (oldSurface != null)
            {
                oldSurface.release();
            }
            // The started event carries the position that preparePlayer() just sought to.
            mVideoPlayer.setPlayWhenReady(true);

            Timber.d("Playing video=" + mSelectedVideo.getTitle());

            if (mOnPlaybackStateChangedListener != null)
            {
                mOnPlaybackStateChangedListener.onVideoPlaybackStarted(mVideoPlayer.getPlayerControl()
                                                                     , mSelectedVideo
                                                                     , mPlayerPosition);
            }
        }

        // Runs even when no surface was set and nothing was started.
        Analytics.getInstance().setStartingPosition(mPlayerPosition);
    }

    public boolean isPlaying()
    {
        return mVideoPlayer != null &&
               mVideoPlayer.getPlayerControl().isPlaying();
    }

    /**
     * A player that exists but has never been started also counts as paused; with no player this
     * returns false.
     */
    public boolean isPaused()
    {
        return mVideoPlayer != null &&
                !mVideoPlayer.getPlayWhenReady();
    }

    /**
     * Acts only on a prepared player: it stops it, detaches and releases its Surface and marks it
     * for preparation, so the next play() prepares the same player instance again.
     */
    public void stop()
    {
        if (mVideoPlayer != null && !mPlayerNeedsPrepare)
        {
            // Read before stopping, so the cache and listeners get the position where playback
            // stood.
            mPlayerPosition = mVideoPlayer.getCurrentPosition();

            mVideoPlayer.stop();
            Surface surface = mVideoPlayer.getSurface();
            mVideoPlayer.setSurface(null);
            if (surface != null)
            {
                surface.release();
            }
            mPlayerNeedsPrepare = true;

            // After STATE_ENDED the cache entry has already been removed and listeners were told
            // playback completed. Re-caching here would bring the old position back.
            if (mCurrentPlaybackState != ExoPlayer.STATE_ENDED)
            {
                cacheSelectedVideoPosition();

                notifyPlaybackStopped(false);
            }
        }
    }

    /**
     * Writes mPlayerPosition as it stands, so callers refresh it from the player first, as stop(),
     * releasePlayer() and onError() do.
     */
    private void cacheSelectedVideoPosition()
    {
        // Remember the position so playback of this video can resume there later.
        if (mVideoPlayer != null && mSelectedVideo != null)
        {
            mPlaybackPositionCache.putEntry(mSelectedVideo.getId(), mPlayerPosition);
        }
    }

    public boolean hasMatchingVideoId(@NonNull String videoId)
    {
        // False when no video is selected; otherwise compares the selected video's id with videoId
        // by equals.
        return mSelectedVideo != null && mSelectedVideo.getId().equals(videoId);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState)
    {
        // Recorded first so that stop() and releasePlayer() can see STATE_ENDED, then forwarded to
        // Callbacks before the end handling below.
        mCurrentPlaybackState = playbackState;
        if (mCallbacks != null)
        {
            mCallbacks.onInlinePlayerStateChanged(playWhenReady, mCurrentPlaybackState);
        }

        // STATE_ENDED removes the cached position, so this video next starts from 0. It then
        // either loops or reports a completed stop.
        if (mCurrentPlaybackState == ExoPlayer.STATE_ENDED)
        {
            if (mVideoPlayer != null && mSelectedVideo != null)
            {
                mPlayerPosition = mVideoPlayer.getCurrentPosition();
                mPlaybackPositionCache.removeEntry(mSelectedVideo.getId());
            }

            // Looping restarts from 0 without any stop event, and the player stays prepared.
            if (mShouldLoopPlayback)
            {
                loopVideoPlayback();

                Analytics.getInstance().traceVideoLooping();
            }
            else
            {
                notifyPlaybackStopped(true);
            }
        }

        // Analytics follows playWhenReady only once the player reports STATE_READY.
        if (playbackState == ExoPlayer.STATE_READY)
        {
            Analytics.getInstance().setIsPlaying(playWhenReady);
        }
    }

    /**
     * Flags the video as looping, then seeks to 0 and keeps playing on the same prepared player.
     */
    private void loopVideoPlayback()
    {
        if (mVideoPlayer != null && mSelectedVideo != null)
        {
            mSelectedVideo.setIsLooping(true);
            mVideoPlayer.seekTo(0);
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Saves the position and marks the player for preparation without releasing it, then notifies
     * Callbacks and the playback listener. Unlike stop(), it caches even after STATE_ENDED.
     */
    @Override
    public void onError(Exception exception)
    {
        Timber.d("A video playback error occurred:", exception);
        if (mVideoPlayer != null)
        {
            mPlayerPosition = mVideoPlayer.getCurrentPosition();
            cacheSelectedVideoPosition();
        }

        mPlayerNeedsPrepare = true;
        if (mCallbacks != null)
        {
            mCallbacks.onError(exception);
        }

        if (mOnPlaybackStateChangedListener != null)
        {
            mOnPlaybackStateChangedListener.onVideoPlaybackError(mSelectedVideo);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        if (mCallbacks != null)
        {
            mCallbacks.onInlineVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }

        // Analytics treats a size change as the start of video and gets the live position.
        Analytics.getInstance().onVideoStart(getCurrentPlayerPosition());
    }

    /**
     * Rebuilds the player when none exists or the capabilities differ: releasePlayer() first (it
     * does nothing with no player, otherwise it caches the position and reports a stop), then
     * preparePlayer() if a video is selected, which seeks to that cached position. If the
     * capabilities are unchanged and a player exists, this only clears the player's backgrounded
     * flag.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities)
    {
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(mAudioCapabilities);
        if (mVideoPlayer == null || audioCapabilitiesChanged)
        {
            mAudioCapabilities = audioCapabilities;
            // releasePlayer() also nulls mSurfaceTexture, so a later play() starts nothing until
            // setSurfaceTexture is called again.
            releasePlayer();
            if (mSelectedVideo != null)
            {
                preparePlayer();
            }
        }
        else if (mVideoPlayer != null)
        {
            mVideoPlayer.setBackgrounded(false);
        }
    }

    /**
     * Sends the current mPlayerPosition, so callers update it first.
     */
    private void notifyPlaybackStopped(boolean playbackCompleted)
    {
        if (mOnPlaybackStateChangedListener != null)
        {
            mOnPlaybackStateChangedListener.onVideoPlaybackStopped(mSelectedVideo
                                                                 , playbackCompleted
                                                                 , mPlayerPosition);
        }
    }

    public ObservablePlayerControl getPlayerControl()
    {
        // Null when no player exists.
        return mVideoPlayer != null ? mVideoPlayer.getPlayerControl() : null;
    }

    @Nullable
    public BuzzFeedVideoPlayer getPlayer()
    {
        return mVideoPlayer;
    }

    /**
     * Reads only the flag, whereas isPlayerPrepared() also requires a player; releasePlayer() does
     * not reset the flag.
     */
    public boolean isPrepared()
    {
        return !mPlayerNeedsPrepare;
    }

    /**
     * Does not touch the player; the new video takes effect at the next play(), which rebuilds the
     * renderer builder. A null video turns looping off.
     */
    public void setVideoSource(BuzzFeedVideo videoSource)
    {
        mSelectedVideo = videoSource;
        mShouldLoopPlayback = mSelectedVideo != null && mSelectedVideo.isLoopPlaybackEnabled();
    }

    public BuzzFeedVideo getVideoSource()
    {
        return mSelectedVideo;
    }

    /**
     * Only stored; play() makes a new Surface from it each time.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture)
    {
        mSurfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture()
    {
        return mSurfaceTexture;
    }

    public long getCurrentPlayerPosition()
    {
        return mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Gives the live position for the selected video (0 with no player) and the cached entry for
     * any other id.
     */
    public long getPlayerPositionForVideoId(String videoId)
    {
        long playerPosition;
        if (mSelectedVideo != null && mSelectedVideo.getId().equals(videoId))
        {
            playerPosition = getCurrentPlayerPosition();
        }
        else
        {
            playerPosition = mPlaybackPositionCache.getEntry(videoId);
        }

        return playerPosition;
    }

    public boolean isPlayerPrepared()
    {
        return mVideoPlayer != null && !mPlayerNeedsPrepare;
    }

    /**
     * Ignored when unchanged; otherwise stored for the next play() and pushed into the current
     * renderer builder at once.
     */
    public void setBitrateLimit(NetUtils.BitrateLimit bitrateLimit)
    {
        if (mBitrateLimit != bitrateLimit)
        {
            mBitrateLimit = bitrateLimit;
            if (mRendererBuilder != null)
            {
                mRendererBuilder.setBitrateLimit(mBitrateLimit.limit);
            }
        }
    }

    @Override
    public void onPlayerAudioAction(ObservablePlayerControl.AudioAction action)
    {
        // Any action other than MUTE counts as unmuted; the player is not told here, and the next
        // preparePlayer() with a video applies the value.
        mIsAudioMuted = action == ObservablePlayerControl.AudioAction.MUTE;
        VideoPlayerConfiguration.getInstance().setSessionAudioMuted(mIsAudioMuted);
    }

    /**
     * Applies at once to a live player and is kept for later players; unlike onPlayerAudioAction
     * it does not update the session configuration.
     */
    public void setAudioMuted(boolean audioMuted)
    {
        mIsAudioMuted = audioMuted;
        if (mVideoPlayer != null)
        {
            mVideoPlayer.setAudioMuted(mIsAudioMuted);
        }
    }

    public void setCallbacks(Callbacks callbacks)
    {
        mCallbacks = callbacks;
    }

    public void setOnPlaybackStateChangedListener(OnPlaybackStateChangedListener onPlaybackStateChangedListener)
    {
        mOnPlaybackStateChangedListener = onPlaybackStateChangedListener;
    }

    /**
     * Raw player events forwarded as they arrive: errors, size changes without the rotation value,
     * and ExoPlayer states.
     */
    public interface Callbacks
    {
        void onError(Exception e);
        void onInlineVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
        void onInlinePlayerStateChanged(boolean playWhenReady, int currentPlaybackState);
    }

    /**
     * Keeps the event logger's behaviour and also hands each bandwidth estimate to Analytics.
     */
    private class BitRateListener extends VideoPlayerEventLogger
    {
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate)
        {
            super.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
            Analytics.getInstance().setBitrate(bitrateEstimate);
        }
    }
}
