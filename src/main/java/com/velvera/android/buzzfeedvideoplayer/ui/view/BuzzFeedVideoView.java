package com.velvera.android.buzzfeedvideoplayer.ui.view;

import static com.velvera.android.buzzfeedvideoplayer.util.LogUtils.LOGD;
import static com.velvera.android.buzzfeedvideoplayer.util.LogUtils.LOGE;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;
import com.velvera.android.buzzfeedvideoplayer.util.VideoPlayerEventLogger;
import com.velvera.android.buzzfeedvideoplayer.util.VideoUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * Reusable {@link ForceAspectRatioFrameLayout} that is responsible for setting up and managing an
 * {@link BuzzFeedVideoPlayer}. This class assumes a {@link BuzzFeedVideo}
 * has been set as the VideoSource object.
 */
public final class BuzzFeedVideoView extends ForceAspectRatioFrameLayout implements TextureView.SurfaceTextureListener,
                                                                                    BuzzFeedVideoPlayer.Listener {

  //region Static Fields

  private static final String TAG = LogUtils.makeLogTag(BuzzFeedVideoView.class);
  /**
   * These no-op callbacks stand in whenever none are set, so mCallbacks is never null. Both
   * setCallbacks(null) and detaching from the window restore them.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onPlayerReady(PlayerControl playerControl) {
    }

    @Override
    public void onPlayerStateChanged(int playbackState) {
    }
  };

  //endregion Static Fields

  //region Fields

  private BuzzFeedVideoPlayer mVideoPlayer;
  private BuzzFeedVideo mVideo;
  private TextureView mTextureView;
  private View mRootView;
  private ImageView mCurtainView;
  private ProgressBar mProgressBar;
  private Surface mVideoSurface;
  private Callbacks mCallbacks = sDummyCallbacks;
  private VideoPlayerEventLogger mEventLogger;
  private AudioCapabilities mAudioCapabilities;

  /**
   * True until prepare() has run on the current player. A newly built player always sets it back
   * to true.
   */
  private boolean mPlayerNeedsPrepare = true;

  //endregion Fields

  //region Constructors

  public BuzzFeedVideoView(Context context) {
    this(context, null);
  }

  public BuzzFeedVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  //endregion Constructors

  //region Initialization Methods

  private void initialize(Context context) {
    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mRootView = li.inflate(R.layout.video_view, this, true);

    mCurtainView = (ImageView) mRootView.findViewById(R.id.playerview_curtain);
    mTextureView = (TextureView) mRootView.findViewById(R.id.playerview_surface);

    mProgressBar = (ProgressBar) mRootView.findViewById(R.id.playerview_progress);
  }

  /**
   * Builds a player only when none exists, using mVideo as it is at this call. Prepares it once
   * and leaves it paused, with the current surface attached. play() turns playback on afterwards.
   */
  private void preparePlayer() {
    if (mVideoPlayer == null) {
      mVideoPlayer = new BuzzFeedVideoPlayer(VideoUtils.getRendererBuilderFromVideo(getContext(), mVideo));
      mVideoPlayer.addListener(this);
      // The seek happens before prepare, so playback resumes from the position saved by stop() or
      // getVideoSource(). Without a video it starts at 0.
      mVideoPlayer.seekTo(getStartPosition());
      mPlayerNeedsPrepare = true;
      // Each new player hands out a new control. Callbacks keeping an older control must replace
      // it here.
      mCallbacks.onPlayerReady(mVideoPlayer.getPlayerControl());

      // Add Video Player Logger
      mEventLogger = new VideoPlayerEventLogger();
      mEventLogger.startSession();
      mVideoPlayer.addListener(mEventLogger);
      mVideoPlayer.setInfoListener(mEventLogger);
      mVideoPlayer.setInternalErrorListener(mEventLogger);
    }
    if (mPlayerNeedsPrepare) {
      mVideoPlayer.prepare();
      mPlayerNeedsPrepare = false;
    }
    // The surface is still null if the texture is not available yet. onSurfaceTextureAvailable
    // attaches it later.
    mVideoPlayer.setSurface(mVideoSurface);
    mVideoPlayer.setPlayWhenReady(false);
  }

  /**
   * Does nothing when no player exists, so stop() can run repeatedly. The logger session ends here
   * because preparePlayer creates the logger together with the player.
   */
  private void releasePlayer() {
    if (mVideoPlayer != null) {
      mVideoPlayer.release();
      mVideoPlayer.removeListener(this);
      mVideoPlayer = null;

      mEventLogger.endSession();
      mEventLogger = null;
    }
  }

  //endregion Initialization Methods

  //region Listener Methods

  //region Exoplayer EventListener Methods

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    // Callbacks see every state, including ENDED, before the player is released below.
    mCallbacks.onPlayerStateChanged(playbackState);

    // Once playback has ended, reset the start position and show the curtain view again.
    if (mVideo != null && playbackState == ExoPlayer.STATE_ENDED) {
      // Releasing drops the player, so the next play() builds a fresh one starting from the reset
      // position.
      releasePlayer();
      mVideo.resetStartPosition();
      setCurtainViewVisible(true);
    }
    // The progress bar shows only while preparing or buffering. The ENDED path reaches this line
    // too, which hides it.
    setProgressBarVisible(playbackState == ExoPlayer.STATE_BUFFERING || playbackState == ExoPlayer.STATE_PREPARING);
  }

  @Override
  public void onError(Exception e) {
    LOGE(TAG, "An error occurred with the BuzzFeedVideoPlayer", e);
  }

  //endregion

  //region Exoplayer VideoListener Methods

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    // The first known frame size lifts the curtain, and that also turns keep-screen-on on.
    setCurtainViewVisible(false);
    // The ratio is display width over height. Width 1440 and height 1080 with pixel ratio 1.0 give
    // 1.333, and with pixel ratio 0.75 they give 1.0. A height of 0 falls back to square instead
    // of an infinite or NaN ratio.
    setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
  }

  //endregion

  //region TextureView SurfaceTextureListener Methods

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    // Each texture gets a new Surface. An existing player receives it at once; otherwise
    // preparePlayer attaches it.
    mVideoSurface = new Surface(surfaceTexture);
    if (mVideoPlayer != null) {
      mVideoPlayer.setSurface(mVideoSurface);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // The player lets go of the Surface before it is released; returning true lets the
    // TextureView release the SurfaceTexture.
    if (mVideoPlayer != null) {
      mVideoPlayer.blockingClearSurface();
    }
    mVideoSurface.release();
    mVideoSurface = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }

  //endregion

  //endregion Listener Methods

  //region Base Class Methods
  @Override
  protected void onDetachedFromWindow() {
    // Saves the position and releases the player before detaching. Callbacks revert to no-ops so
    // the host is not called once the view leaves the window.
    stop();
    mCallbacks = sDummyCallbacks;
    super.onDetachedFromWindow();
  }

  @Override
  protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // Hiding the view shows the curtain, which also clears keep-screen-on. The player is not
    // stopped here.
    if (visibility != VISIBLE) {
      setCurtainViewVisible(true);
    }
  }

  //endregion Base Class Methods

  //region Public Methods

  /**
   * Whether the VideoPlayer is currently playing video/audio.
   *
   * @return True if ready and currently playing, false otherwise.
   */
  public boolean isPlaying() {
    return mVideoPlayer != null && mVideoPlayer.getPlayerControl().isPlaying();
  }

  /**
   * Prepares the player and starts playing video/audio.
   */
  public void play() {
    // preparePlayer leaves the player paused. Setting playWhenReady afterwards starts playback
    // once it is prepared.
    preparePlayer();
    if (mVideoPlayer != null) {
      mVideoPlayer.setPlayWhenReady(true);
    }
  }

  /**
   * Stops/Releases the VideoPlayer.
   */
  public void stop() {
    // The position has to be read before releasePlayer, because afterwards it reads 0. Without a
    // player the position saved earlier stays.
    if (mVideo != null && mVideoPlayer != null) {
      mVideo.setStartPosition(getCurrentPlayerPosition());
    }
    releasePlayer();

    setCurtainViewVisible(true);
    setProgressBarVisible(false);
  }

  //endregion Public Methods

  //region Getters / Setters

  /**
   * Sets the {@link BuzzFeedVideo} that should be played.
   * Once set, the player can be started by calling {@link BuzzFeedVideoView#play()}.
   *
   * @param video {@link BuzzFeedVideo} that will be played
   */
  public void setVideoSource(@NonNull BuzzFeedVideo video) {
    if (mTextureView != null) {
      // Surface callbacks begin only once a source has been set.
      mTextureView.setSurfaceTextureListener(this);
    }

    LOGD(TAG, "Setting video source. video=" + video.getTitle());
    mVideo = video;
  }

  /**
   * Returns the {@link BuzzFeedVideo} that is being played.
   *
   * @return {@link BuzzFeedVideo} that is being played
   */
  public BuzzFeedVideo getVideoSource() {
    // Reading the source also writes the current position into it. With no player the position
    // saved earlier stays.
    if (mVideo != null && mVideoPlayer != null) {
      mVideo.setStartPosition(getCurrentPlayerPosition());
    }
    return mVideo;
  }

  /**
   * Sets the {@link AudioCapabilities}.
   *
   * @param audioCapabilities {@link AudioCapabilities}
   */
  public void setAudioCapabilities(@Nullable AudioCapabilities audioCapabilities) {
    mAudioCapabilities = audioCapabilities;
  }

  /**
   * Returns the curtain view.
   *
   * @return {@link ImageView} curtain image view
   */
  public ImageView getCurtainView() {
    return mCurtainView;
  }

  /**
   * Sets the visibility of the curtain.
   * While the curtain is hidden, the screen is kept on.
   *
   * @param visible Visibility state of the curtain view
   */
  private void setCurtainViewVisible(boolean visible) {
    // INVISIBLE keeps the curtain's layout space. Keep-screen-on is always the opposite of curtain
    // visibility.
    mCurtainView.setVisibility(visible ? VISIBLE : INVISIBLE);
    preventScreenDimming(!visible);
  }

  /**
   * Sets the visibility of the progress bar.
   *
   * @param visible Visibility state of the progress bar
   */
  private void setProgressBarVisible(boolean visible) {
    mProgressBar.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Returns the start position of the {@link BuzzFeedVideo}.
   *
   * @return Start position of where to begin playback
   */
  private long getStartPosition() {
    return mVideo != null ? mVideo.getStartPosition() : 0;
  }

  /**
   * Sets whether to keep the device's screen on or not.
   *
   * @param prevent Whether to keep the screen on or not
   */
  private void preventScreenDimming(boolean prevent) {
    this.setKeepScreenOn(prevent);
  }

  /**
   * Returns the Player Position of the current video.
   *
   * @return Current player position of video
   */
  public long getCurrentPlayerPosition() {
    return mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
  }

  /**
   * Sets the callbacks for the {@link BuzzFeedVideoView}.
   */
  public void setCallbacks(Callbacks callbacks) {
    // Null maps to the no-op callbacks, so later calls never need a null check.
    mCallbacks = callbacks == null ? sDummyCallbacks : callbacks;
  }

  //endregion  Getters / Setters

  //region Inner Classes

  /**
   * This interface declares the {@link BuzzFeedVideoView} callback methods.
   */
  public interface Callbacks {

    /**
     * Callback invoked when the media player is ready.
     */
    void onPlayerReady(PlayerControl playerControl);

    /**
     * Callback invoked when the playback state of the media is changed.
     */
    void onPlayerStateChanged(int playbackState);
  }

  //endregion Inner Classes
}
