package com.velvera.videoapp.framework.player;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.ExtractorRendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.HlsRendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.RendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.framework.FragmentLifecycleListener;
import com.velvera.videoapp.util.Preconditions;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;

import timber.log.Timber;

/**
 * A Presenter class responsible for configuring Player object and handling player specific
 * interactions.
 */
public abstract class VideoPlayerPresenter implements BuzzFeedVideoPlayer.Listener,
        AudioCapabilitiesReceiver.Listener, EventTracker.Provider, ObservablePlayerControl.Callbacks,
        FragmentLifecycleListener {

    /**
     * Listener used for reacting to playback state changes and events.
     */
    public interface PlaybackStateListener {

        /**
         * Called when playback has been stopped.
         * @param playbackState ExoPlayer state.
         * @param playerPosition current position of the player
         */
        void onPlayerStopped(int playbackState, long playerPosition);

        /**
         * Called after the player object has been prepared with an {@link ObservablePlayerControl}.
         * @param playerControl Player control interface for further playback actions.
         * @param playerPosition starting position of the player.
         *                       Used for maintaining last played position.
         */
        void onPlayerPrepared(ObservablePlayerControl playerControl, long playerPosition);

        /**
         * Called when playback state has changed.
         * @param playbackState ExoPlayer state.
         * @param hasLooped true if video playback is looping.
         */
        void onPlayerStateChanged(int playbackState, boolean hasLooped);

        /**
         * Called when an error has been detected.
         */
        void onPlayerError();
    }

    private final Context mAppContext;

    private RendererBuilder mRendererBuilder;

    @Nullable
    private BuzzFeedVideoPlayer mVideoPlayer;
    private EventTracker mEventTracker;

    private NetUtils.BitrateLimit mBitrateLimit = NetUtils.BitrateLimit.UNLIMITED;
    private String mContentUri;
    private VideoType mContentType = VideoType.NONE;

    private int mPlaybackState = ExoPlayer.STATE_IDLE;
    /**
     * This starts true so the first preparePlayer always calls prepare().
     */
    private boolean mPlayerNeedsPrepare = true;
    private boolean mIsCurrentlyLooping = false;
    private boolean mIsAudioMuted = false;

    private VideoPositionCache mPositionCache;
    private long mPlayerPosition = 0;
    @Nullable private PlaybackStateListener mPlaybackStateListener;

    private LoopPlaybackHelper mLoopPlaybackHelper;
    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;

    public VideoPlayerPresenter(Context context) {
        Preconditions.checkNotNull(context, "Context can't be null.");
        // Only the application context is kept, so the presenter holds no reference to a
        // shorter-lived Context.
        mAppContext = context.getApplicationContext();
        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mAppContext, this);
        mLoopPlaybackHelper = new LoopPlaybackHelper();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        mPlaybackState = playbackState;
        // On end, the cache entry is dropped so the next prepare for this URI reads 0 and restarts
        // from the beginning, while mPlayerPosition still holds the end position for the stop
        // callback.
        if (mPlaybackState == ExoPlayer.STATE_ENDED) {
            if (mVideoPlayer != null) {
                mPlayerPosition = mVideoPlayer.getCurrentPosition();
                if (mPositionCache != null) {
                    mPositionCache.removeEntry(mContentUri);
                }
            }
            // Looping seeks to 0 and replays without calling prepare again; only the non-looping
            // branch reports a stop.
            if (mLoopPlaybackHelper.shouldLoopPlayback()) {
                loopVideoPlayback();
                mIsCurrentlyLooping = true;
            } else {
                notifyPlaybackStopped();
                mIsCurrentlyLooping = false;
            }
        }

        // This runs after the loop decision, so hasLooped describes the end that was just handled;
        // it is false for every non-ended state unless a previous end looped.
        if (mPlaybackStateListener != null) {
            mPlaybackStateListener.onPlayerStateChanged(playbackState, mIsCurrentlyLooping);
        }

    }

    private void loopVideoPlayback() {
        if (mVideoPlayer != null) {
            mVideoPlayer.seekTo(0);
            mVideoPlayer.setPlayWhenReady(true);
            mLoopPlaybackHelper.notifyLoopCycle();
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed player must be prepared again before it can play; the position is saved so the
        // retry resumes where it failed.
        mPlayerNeedsPrepare = true;
        cacheSelectedPosition();
        if (mPlaybackStateListener != null) {
            mPlaybackStateListener.onPlayerError();
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (mVideoPlayer != null) {
            // These are read before releasePlayer because it nulls mVideoPlayer; they are then
            // applied to the new player built by preparePlayer.
            boolean isBackgrounded = mVideoPlayer.getBackgrounded();
            boolean playWhenReady = mVideoPlayer.getPlayWhenReady();
            releasePlayer();
            preparePlayer(playWhenReady);
            mVideoPlayer.setBackgrounded(isBackgrounded);
        }
    }

    /**
     * Called for presenters that have binded a {@link Surface}
     * through {@link #onBindSurface()}, but need to prepare a
     * player session where Surface has not been fully ready,
     * or has been lost due to transition away from the app.
     */
    @CallSuper
    protected void preparePlayer(boolean playWhenReady) {
        // mRendererBuilder is only assigned in play(), so calls made before play() do nothing.
        if (mRendererBuilder == null) {
            Timber.d("Can't prepare player, RendererBuilder is null.");
            return;
        }

        // Each new player gets its own EventTracker session, which releasePlayer ends. A new
        // instance always needs prepare().
        if (mVideoPlayer == null) {
            mVideoPlayer = new BuzzFeedVideoPlayer();
            mVideoPlayer.addListener(this);
            mPlayerNeedsPrepare = true;
            mEventTracker = new EventTracker(this);
            mEventTracker.startSession();

            ObservablePlayerControl playerControl = mVideoPlayer.getPlayerControl();
            playerControl.setCallbacks(this);

            mVideoPlayer.addListener(mEventTracker);
            mVideoPlayer.setInfoListener(mEventTracker);
            mVideoPlayer.setInternalErrorListener(mEventTracker);

        }

        // The builder and mute state are applied on every call, so changes made through play() or
        // setAudioMuted reach an existing player.
        mVideoPlayer.setRendererBuilder(mRendererBuilder);
        mVideoPlayer.setAudioMuted(mIsAudioMuted);
        if (mPlayerNeedsPrepare) {
            mVideoPlayer.prepare();
            mPlayerNeedsPrepare = false;
        }

        // Initialize player position.
        if (mPositionCache != null) {
            mPlayerPosition = mPositionCache.getEntry(mContentUri);
        }
        // The surface is bound before the seek and playWhenReady, so the first frame has a target.
        mVideoPlayer.setSurface(onBindSurface());
        mVideoPlayer.seekTo(mPlayerPosition);
        mVideoPlayer.setPlayWhenReady(playWhenReady);

        if (mPlaybackStateListener != null) {
            mPlaybackStateListener.onPlayerPrepared(mVideoPlayer.getPlayerControl(),
                    mPlayerPosition);
        }
    }

    /**
     * Implementation should bind an instance
     * of {@link Surface} that is to be used during player playback.
     * <p>Use {@link #updateSurface(Surface)} to update instance.
     * Use {@link #clearSurface(boolean)} to clear references.</p>
     * @return a Surface that player can draw content on.
     */
    protected abstract Surface onBindSurface();

    /**
     * Called when the presenter should teardown player and playback resources.
     */
    @CallSuper
    public void releasePlayer() {
        if (mVideoPlayer != null) {
            // The position must be read before release(), while the player can still report it.
            cacheSelectedPosition();
            mVideoPlayer.release();
            mVideoPlayer.removeListener(this);
            if (mVideoPlayer.getSurface() != null) {
                mVideoPlayer.getSurface().release();
            }
            mVideoPlayer = null;
            mEventTracker.endSession();
            mEventTracker = null;

            // This is sent after teardown, with the position cached above and the last known
            // playback state.
            notifyPlaybackStopped();
            mLoopPlaybackHelper.reset();
        }
    }

    private void notifyPlaybackStopped() {
        if (mPlaybackStateListener != null) {
            mPlaybackStateListener.onPlayerStopped(mPlaybackState, mPlayerPosition);
        }
    }

    /**
     * Implementation should begin processing playback intent.
     */
    @CallSuper
    public void play() {
        if (TextUtils.isEmpty(mContentUri) || mContentType == VideoType.NONE) {
            Timber.d("Can't start playback. Content has not been set.");
            return;
        }
        // A new builder is created on every play, picking up the current content and bitrate
        // limit.
        mRendererBuilder = getRendererBuilder();
        preparePlayer(true);
        // This runs after preparePlayer, so the starting position already reflects the cache.
        Analytics.getInstance().setStartingPosition(mPlayerPosition);
    }

    /**
     * Implementation should begin releasing playback resources.
     */
    @CallSuper
    public void stop() {
        // This only acts on a prepared player. Setting the flag makes the next preparePlayer call
        // prepare() again on the same player instance.
        if (mVideoPlayer != null && !mPlayerNeedsPrepare) {
            mVideoPlayer.stop();
            clearSurface(false);
            mPlayerNeedsPrepare = true;
            // If playback already ended, the position and the stopped callback were handled in
            // onStateChanged; caching here would put back the cache entry that was just removed.
            if (mPlaybackState != ExoPlayer.STATE_ENDED) {
                cacheSelectedPosition();
                notifyPlaybackStopped();
            }
            mLoopPlaybackHelper.reset();
        }
    }

    /**
     * Conditionally pause playback.
     */
    public void pause() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Conditionally resume playback.
     */
    public void resume() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Implementation should update the reference of
     * the bound {@link Surface}.
     * @param surface the new {@link Surface}.
     */
    @CallSuper
    public void updateSurface(Surface surface) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(surface);
        }
    }

    /**
     * Clears the {@link Surface} that was bound to the player
     * from the {@link #onBindSurface()} method.
     * <p>Specifying blocking as true will block the calling thread
     * until the {@link Surface} has been removed from the player.
     * @param isBlocking flag that determines whether operation should block.
     */
    @CallSuper
    public void clearSurface(boolean isBlocking) {
        if (mVideoPlayer == null) {
            Timber.d("Can't clear surface. Player is not initialized.");
            return;
        }
        if (isBlocking) {
            mVideoPlayer.blockingClearSurface();
        } else {
            mVideoPlayer.setSurface(null);
        }
    }

    /**
     * Caches the current player position.
     */
    private void cacheSelectedPosition() {
        if (mVideoPlayer != null) {
            mPlayerPosition = mVideoPlayer.getCurrentPosition();
            // An empty URI is never used as a cache key, although the position is still kept in
            // mPlayerPosition.
            if (mPositionCache != null && !TextUtils.isEmpty(mContentUri)) {
                mPositionCache.putEntry(mContentUri, mPlayerPosition);
            }
        }
    }

    @Override
    public void onPlayerAudioAction(ObservablePlayerControl.AudioAction action) {
        // Any action other than MUTE counts as unmuted. The choice is also stored as the
        // session-wide audio setting.
        mIsAudioMuted = (action == ObservablePlayerControl.AudioAction.MUTE);
        VideoPlayerConfiguration.getInstance().setSessionAudioMuted(mIsAudioMuted);
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
        // The receiver is registered only while the fragment is resumed, so audio capability
        // changes are ignored in the background.
        mAudioCapabilitiesReceiver.unregister();
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
        mAudioCapabilitiesReceiver.register();
    }

    @Override
    public void onFragmentDestroyView(Fragment fragment) {

    }

    @Override
    public void onFragmentDestroy(Fragment fragment) {

    }

    /**
     * Implementation should override to provide different
     * renderer builders for the associated video content type.
     * @return Renderer builder configured for the video content.
     */
    @CallSuper
    protected RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(mAppContext, mAppContext.getString(R.string.app_name));
        RendererBuilder rendererBuilder;
        // play() rejects NONE, so reaching the default means a type with no builder. Only HLS
        // receives the bitrate limit.
        switch (mContentType) {
            case HLS:
                rendererBuilder = new HlsRendererBuilder(mAppContext, userAgent, mContentUri,
                        mBitrateLimit.limit);
                break;
            case OTHER:
                rendererBuilder = new ExtractorRendererBuilder(mAppContext, userAgent,
                        Uri.parse(mContentUri));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + mContentType);
        }
        return rendererBuilder;
    }

    /**
     * Sets an optional position cache for batch video playback.
     */
    protected void setPositionCache(VideoPositionCache positionCache) {
        mPositionCache = positionCache;
    }

    public void setBitrateLimit(NetUtils.BitrateLimit bitrateLimit) {
        // Only an existing builder is updated here; builders created later read mBitrateLimit when
        // they are constructed.
        if (mBitrateLimit != bitrateLimit) {
            mBitrateLimit = bitrateLimit;
            if (mRendererBuilder != null) {
                mRendererBuilder.setBitrateLimit(mBitrateLimit.limit);
            }
        }
    }

    @CallSuper
    public void setContent(@NonNull String contentUri, @NonNull VideoType contentType) {
        mContentUri = contentUri;
        mContentType = contentType;
    }

    @Override
    public boolean isLoopingEnabled() {
        return mLoopPlaybackHelper.isLoopEnabled();
    }

    public void setLoopingEnabled(boolean loopingEnabled) {
        mLoopPlaybackHelper.setLoopEnabled(loopingEnabled);
    }

    @CallSuper
    public void setPlaybackStateListener(@Nullable PlaybackStateListener playbackStateListener) {
        mPlaybackStateListener = playbackStateListener;
    }

    protected boolean isCurrentlyLooping() {
        return mIsCurrentlyLooping;
    }

    @Nullable
    public BuzzFeedVideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    @Override
    public long getPlayerPosition() {
        // This returns 0 without a player, unlike mPlayerPosition, which keeps the last captured
        // value.
        return mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlayerPrepared() {
        return mVideoPlayer != null && !mPlayerNeedsPrepare;
    }

    public boolean getPlayWhenReady() {
        return (mVideoPlayer != null && mVideoPlayer.getPlayWhenReady());
    }

    public boolean isContentAvailable() {
        // A null content type counts as unavailable here, while play() checks only for NONE.
        return !TextUtils.isEmpty(mContentUri)
                && mContentType != null && mContentType != VideoType.NONE;
    }

    public void setAudioMuted(boolean audioMuted) {
        // This is stored even without a player, so the next preparePlayer applies it.
        mIsAudioMuted = audioMuted;
        if (mVideoPlayer != null) {
            mVideoPlayer.setAudioMuted(mIsAudioMuted);
        }
    }
}
