/*
 * Wraps an ExoPlayer with four renderer slots and drives it from a renderer builder: prepare()
 * starts a build, and the builder calls back onRenderers() or onRenderersError(). While a build
 * runs, the reported playback state is held at STATE_PREPARING, and every state report goes
 * through reportPlayerState(), which passes on only real changes. The surface, backgrounded flag
 * and mute flag are kept in fields and pushed to the current video and audio renderers by message.
 * If no renderer exists yet, nothing is sent, and onRenderers() pushes the stored values to the
 * new renderers. Player, video-size and bandwidth events are forwarded to the registered
 * listeners.
 */
package com.velvera.android.buzzfeedvideoplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.velvera.android.buzzfeedvideoplayer.BuzzFeedVideoPlayerConfig;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.RendererBuilder;
import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an {@link ExoPlayer} around the renderers that a {@link RendererBuilder} builds for it.
 * It reports one playback state to its listeners (preparing while the renderers are being built),
 * and keeps the surface and the mute setting so that renderers built later receive them.
 */
public class BuzzFeedVideoPlayer implements ExoPlayer.Listener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        TextRenderer, MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>,
        HlsSampleSource.EventListener, BandwidthMeter.EventListener,
        PlayerDebugOverlayHelper.Provider, ObservablePlayerControl.AudioActionProvider {

    /**
     * Playback state and error callbacks. States are the ExoPlayer states 1 to 5.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    /**
     * Informational callbacks, for logging.
     */
    public interface InfoListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }

    /**
     * Errors the player recovers from or reports through {@link Listener#onError} as well.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    /**
     * One slot each for the video, audio, text and metadata renderers; TYPE_VIDEO and TYPE_AUDIO
     * are indexes into the array the builder passes to onRenderers().
     */
    private static final int RENDERER_COUNT = 4;
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;

    /**
     * Where the renderer build stands; only BUILDING changes what getPlaybackState() returns.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final ExoPlayer mPlayer;
    private final ObservablePlayerControl mPlayerControl;
    private final Handler mMainHandler;
    /**
     * Copy-on-write lets a listener add or remove listeners while a callback loop is iterating.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    private RendererBuilder mRendererBuilder;
    private int mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * Starts at IDLE and false, so the first report goes out only when the state differs from
     * that.
     */
    private int mLastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean mLastReportedPlayWhenReady;

    private Surface mSurface;
    private TrackRenderer mVideoRenderer;
    private TrackRenderer mAudioRenderer;
    private CodecCounters mCodecCounters;
    private BandwidthMeter mBandwidthMeter;
    private boolean mBackgrounded;
    private boolean mAudioMuted;

    private InfoListener mInfoListener;
    private InternalErrorListener mInternalErrorListener;

    public BuzzFeedVideoPlayer() {
        this(null);
    }

    public BuzzFeedVideoPlayer(final RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT,
                BuzzFeedVideoPlayerConfig.MIN_BUFFER_TIME_MS,
                BuzzFeedVideoPlayerConfig.MIN_REBUFFER_TIME_MS);
        // Every ExoPlayer state change comes back through onPlayerStateChanged() and so through
        // the same change filter.
        mPlayer.addListener(this);
        // The control gets this player as its audio action provider, so mute requests end in
        // onAudioActionRequested().
        mPlayerControl = new ObservablePlayerControl(mPlayer, this);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setRendererBuilder(final RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
    }

    public ObservablePlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void addListener(final Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        mListeners.remove(listener);
    }

    public void setInfoListener(final InfoListener infoListener) {
        mInfoListener = infoListener;
    }

    public void setInternalErrorListener(final InternalErrorListener internalErrorListener) {
        mInternalErrorListener = internalErrorListener;
    }

    /**
     * Builds the renderers again and prepares the player with them once they are built.
     */
    public void prepare() {
        // Only a finished build has handed renderers to the player; during a build there is
        // nothing prepared to stop.
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mPlayer.stop();
        }
        mRendererBuilder.cancel();
        // With both renderers cleared, pushSurface() and pushVolume() do nothing until new
        // renderers arrive, but the stored surface and mute flag are kept for them.
        mVideoRenderer = null;
        mAudioRenderer = null;
        // The state is set before the report, so listeners see STATE_PREPARING (2) at once, e.g.
        // after IDLE (1) from a fresh player.
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        reportPlayerState();
        // The builder reports back through onRenderers() or onRenderersError() on this object.
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the {@link RendererBuilder} with the video, audio, text and metadata renderers;
     * a slot may be null.
     */
    public void onRenderers(final TrackRenderer[] renderers, final BandwidthMeter bandwidthMeter) {
        mVideoRenderer = renderers[TYPE_VIDEO];
        mAudioRenderer = renderers[TYPE_AUDIO];
        // Null when the video slot is empty or holds another kind of renderer, so
        // getCodecCounters() may return null.
        mCodecCounters = mVideoRenderer instanceof MediaCodecVideoTrackRenderer
                ? ((MediaCodecVideoTrackRenderer) mVideoRenderer).codecCounters : null;
        mBandwidthMeter = bandwidthMeter;
        // Non-blocking: sends the stored surface, or null while backgrounded, to the new video
        // renderer before the player is prepared with it.
        pushSurface(false);
        pushVolume();
        mPlayer.prepare(renderers);
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the {@link RendererBuilder} when the renderers could not be built.
     */
    public void onRenderersError(final Exception e) {
        if (mInternalErrorListener != null) {
            mInternalErrorListener.onRendererInitializationError(e);
        }
        // Each Listener gets the error after the internal error listener has seen it.
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
        // Leaving BUILDING ends the STATE_PREPARING override, so the report now reads the player's
        // own state.
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        reportPlayerState();
    }

    public void stop() {
        mRendererBuilder.cancel();
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        mPlayer.stop();
    }

    /**
     * Releases the player. The surface stays set, so the caller can still release it.
     */
    public void release() {
        mRendererBuilder.cancel();
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        mPlayer.release();
    }

    public int getPlaybackState() {
        // While building, this overrides whatever the player says; for example, a stopped player
        // reads as STATE_PREPARING until onRenderers() or onRenderersError() changes the building
        // state.
        return mRendererBuildingState == RENDERER_BUILDING_STATE_BUILDING
                ? ExoPlayer.STATE_PREPARING : mPlayer.getPlaybackState();
    }

    public void seekTo(final long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return mPlayer.getPlayWhenReady();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void setSurface(final Surface surface) {
        mSurface = surface;
        pushSurface(false);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Blocking, so the call returns only once the video renderer has handled the message and
     * stopped holding the surface.
     */
    public void blockingClearSurface() {
        mSurface = null;
        pushSurface(true);
    }

    /**
     * A backgrounded player keeps playing its audio but takes its video off the surface.
     */
    public void setBackgrounded(final boolean backgrounded) {
        // Repeated calls with the same value send nothing.
        if (mBackgrounded != backgrounded) {
            mBackgrounded = backgrounded;
            // Going to the background waits until the video renderer has let go of the surface;
            // coming back sends the stored surface without waiting.
            pushSurface(backgrounded);
        }
    }

    public boolean getBackgrounded() {
        return mBackgrounded;
    }

    @Override
    public void setAudioMuted(final boolean audioMuted) {
        mAudioMuted = audioMuted;
        pushVolume();
    }

    @Override
    public boolean isAudioMuted() {
        return mAudioMuted;
    }

    /**
     * The mute state is kept even before the audio renderer exists, so every request takes place.
     */
    @Override
    public boolean onAudioActionRequested(final ObservablePlayerControl.AudioAction audioAction) {
        // Any action other than MUTE unmutes.
        setAudioMuted(audioAction == ObservablePlayerControl.AudioAction.MUTE);
        return true;
    }

    @Override
    public Format getFormat() {
        // The renderers report no stream format to this player.
        return null;
    }

    @Override
    public BandwidthMeter getBandwidthMeter() {
        return mBandwidthMeter;
    }

    @Override
    public CodecCounters getCodecCounters() {
        return mCodecCounters;
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // The arguments are ignored: the state is read again so that the building override applies
        // and duplicates are filtered.
        reportPlayerState();
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height,
            final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        for (Listener listener : mListeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
                    pixelWidthHeightRatio);
        }
    }

    @Override
    public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrateEstimate) {
        if (mInfoListener != null) {
            mInfoListener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }

    private void reportPlayerState() {
        final boolean playWhenReady = mPlayer.getPlayWhenReady();
        final int playbackState = getPlaybackState();
        // A change in either value reports both; for example, BUFFERING to READY with
        // playWhenReady unchanged is reported once.
        if (mLastReportedPlayWhenReady != playWhenReady
                || mLastReportedPlaybackState != playbackState) {
            // Stored before the listeners run: a listener may change the state again (a loop
            // seeks back from the end), and that newer report must not be overwritten.
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
            for (Listener listener : mListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    private void pushSurface(final boolean blocking) {
        // No renderer yet: the surface is applied later from onRenderers().
        if (mVideoRenderer == null) {
            return;
        }
        // A backgrounded player sends null, so video leaves the surface while mSurface is kept for
        // later.
        final Surface surface = mBackgrounded ? null : mSurface;
        if (blocking) {
            mPlayer.blockingSendMessage(mVideoRenderer,
                    MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                    surface);
        }
    }

    private void pushVolume() {
        if (mAudioRenderer != null) {
            // Full volume (1) or silence (0); the audio renderer keeps running either way.
            mPlayer.sendMessage(mAudioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME,
                    mAudioMuted ? 0f : 1f);
        }
    }
}
