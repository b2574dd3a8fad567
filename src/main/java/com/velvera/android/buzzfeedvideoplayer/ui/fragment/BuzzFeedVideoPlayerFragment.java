package com.velvera.android.buzzfeedvideoplayer.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;
import com.velvera.android.buzzfeedvideoplayer.util.VideoPlayerEventLogger;
import com.velvera.android.buzzfeedvideoplayer.util.VideoUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that plays a single video or a playlist of videos.
 */
public final class BuzzFeedVideoPlayerFragment extends Fragment
        implements SurfaceHolder.Callback, BuzzFeedVideoPlayer.Listener,
        AudioCapabilitiesReceiver.Listener {

    /**
     * Bundle key for mPlayWhenReady, so a paused video stays paused after the fragment is
     * recreated.
     */
    private static final String STATE_PLAY_WHEN_READY = "play_when_ready";
    private static final String TAG = LogUtils.makeLogTag(BuzzFeedVideoPlayerFragment.class);

    // Application context.
    // WARNING: be sure you won't use this for a purpose that requires a visual context.
    private Context mAppContext;

    /**
     * Null until the first capabilities callback, so that first callback always builds the player.
     */
    private AudioCapabilities mAudioCapabilities;
    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;

    // Video component
    private BuzzFeedVideoPlayer mVideoPlayer;
    private BuzzFeedVideo mSelectedVideo;
    private ProgressBar mProgressBar;
    private SurfaceView mSurfaceView;
    private View mShutterView;
    private ImageView mCurtainView;

    private AspectRatioFrameLayout mVideoFrame;

    // Additional videos if needed
    private List<BuzzFeedVideo> mSelectedPlaylist = new ArrayList<>();
    private int mOrderInPlaylist = 0;

    // Helper fields
    private long mPlayerPosition;
    /**
     * True for a new player and after an error. preparePlayer calls prepare() only while this is
     * set.
     */
    private boolean mPlayerNeedsPrepare = true;
    /**
     * Defaults to true, so a freshly loaded video starts by itself. onPause records whether
     * playback was running.
     */
    private boolean mPlayWhenReady = true;
    /**
     * Set in onViewCreated. Before that, the reload methods only store the selection, because
     * preparePlayer needs mSurfaceView.
     */
    private boolean mIsViewCreated = false;

    /**
     * Never null. setCallbacks, reset and onDetach all fall back to the no-op callbacks, so
     * notifications need no null checks.
     */
    private VideoCallbacks mCallbacks = sDummyCallbacks;

    private VideoPlayerEventLogger mVideoEventLogger;

    /**
     * Shared no-op callbacks used whenever no real listener is attached.
     */
    private static VideoCallbacks sDummyCallbacks = new VideoCallbacks() {
        @Override
        public void onPlayerPrepared(PlayerControl playerControl) {
        }

        @Override
        public void onPlayerFinished(boolean isLastVideoInPlaylist) {

        }

        @Override
        public void onPlayerStateChanged(boolean isPlaying, int playbackState) {

        }

        @Override
        public void onPlayerError() {

        }

        @Override
        public void onVideoInfoLoaded(BuzzFeedVideo video) {

        }

        @Override
        public void onNextVideoInfoLoaded(BuzzFeedVideo nextVideo, boolean isLastVideoInPlaylist) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_buzzfeedvideoplayer, container, false);

        mShutterView = view.findViewById(R.id.shutter);
        mCurtainView = (ImageView) view.findViewById(R.id.player_curtain_view);
        mVideoFrame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
        mProgressBar = (ProgressBar) view.findViewById(R.id.player_progress_bar);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.surface_view);

        mSurfaceView.getHolder().addCallback(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIsViewCreated = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept so that the receiver and the player do not hold the
        // Activity.
        mAppContext = activity.getApplicationContext();
        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mAppContext, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onResume() {
        super.onResume();
        // register() returns the current capabilities rather than calling back; the first ones
        // build the player for the selected video.
        onAudioCapabilitiesChanged(mAudioCapabilitiesReceiver.register());
    }

    @Override
    public void onPause() {
        // Read before releasing, because releasePlayer clears mVideoPlayer and isVideoPlaying
        // would then return false.
        mPlayWhenReady = isVideoPlaying();

        // The player is released on every pause. releasePlayer saves the position, so the next
        // preparePlayer seeks back to it.
        releasePlayer();
        mAudioCapabilitiesReceiver.unregister();

        super.onPause();
    }

    /**
     * @return true if the player is playing; false otherwise.
     */
    private boolean isVideoPlaying() {
        return mVideoPlayer != null && mVideoPlayer.getPlayerControl().isPlaying();
    }

    /**
     * Releases the player.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Saves the play when ready action
     *
     * @param outState the bundle to save the state in
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PLAY_WHEN_READY, mPlayWhenReady);
    }

    /**
     * Restores the play when ready action
     *
     * @param savedInstanceState the bundle to restore the state from
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mPlayWhenReady = savedInstanceState.getBoolean(STATE_PLAY_WHEN_READY, true);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mShutterView.setVisibility(View.GONE);
        // For example, 1920x1080 with a pixel ratio of 1.0 gives about 1.78. A zero height falls
        // back to 1 so nothing is divided by zero.
        mVideoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mVideoPlayer != null) {
            mVideoPlayer.blockingClearSurface();
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        boolean audioCapabilitiesChanged =
                !audioCapabilities.equals(mAudioCapabilities);
        // A first callback or a real change rebuilds the player from scratch and keeps the
        // position saved by releasePlayer. An unchanged callback only takes the existing player
        // out of the background.
        if (mVideoPlayer == null || audioCapabilitiesChanged) {
            mAudioCapabilities = audioCapabilities;
            releasePlayer();
            // Nothing is prepared until a video has been selected.
            if (mSelectedVideo != null) {
                preparePlayer();
            }
        } else if (mVideoPlayer != null) {
            mVideoPlayer.setBackgrounded(false);
        }
    }

    private void preparePlayer() {
        // A player is built only when none exists and the fragment has been attached; mAppContext
        // stays null until onAttach.
        if (mVideoPlayer == null && mAppContext != null) {
            mVideoPlayer = new BuzzFeedVideoPlayer(VideoUtils.getRendererBuilderFromVideo(mAppContext, mSelectedVideo));
            mVideoPlayer.addListener(this);
            // Seeks before prepare so playback begins at the stored position: the video's start
            // time, or where the player was last released.
            mVideoPlayer.seekTo(mPlayerPosition);
            mPlayerNeedsPrepare = true;
            mCallbacks.onPlayerPrepared(mVideoPlayer.getPlayerControl());
            mVideoEventLogger = new VideoPlayerEventLogger();
            mVideoEventLogger.startSession();
            mVideoPlayer.addListener(mVideoEventLogger);
            mVideoPlayer.setInfoListener(mVideoEventLogger);
            mVideoPlayer.setInternalErrorListener(mVideoEventLogger);
        }
        if (mVideoPlayer != null) {
            if (mPlayerNeedsPrepare) {
                // Runs on a new player and again after onError, which sets the flag so the next
                // call retries.
                mVideoPlayer.prepare();
                mPlayerNeedsPrepare = false;
            }

            mVideoPlayer.setSurface(mSurfaceView.getHolder().getSurface());
            // Decides whether playback starts as soon as it is ready or waits paused.
            mVideoPlayer.setPlayWhenReady(mPlayWhenReady);
        }
    }

    private void releasePlayer() {
        if (mVideoPlayer != null) {
            // Saved so a later preparePlayer resumes here. startNextVideo and reset overwrite it
            // with 0, and the reload methods with the new video's start.
            mPlayerPosition = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.release();
            mVideoPlayer.removeListener(this);
            mVideoPlayer = null;
            // The logger exists whenever the player does, since preparePlayer creates both
            // together.
            mVideoEventLogger.endSession();
            mVideoEventLogger = null;
        }
    }

    // BuzzFeedVideoPlayer.Listener implementation
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            // This reports true for a standalone video as well, because its playlist is empty.
            mCallbacks.onPlayerFinished(!hasAdditionalVideosInPlaylist());
        }

        boolean showSpinner = playbackState == ExoPlayer.STATE_BUFFERING ||
                              playbackState == ExoPlayer.STATE_PREPARING;

        setProgressSpinnerVisibility(showSpinner);

        boolean isReady = playbackState == ExoPlayer.STATE_READY;

        // The curtain covers the surface between videos. Once startNextVideo or reset shows it, it
        // is hidden only when the player reaches STATE_READY.
        if (isCurtainViewVisible()) {
            setCurtainViewVisible(!isReady);
        }

        mCallbacks.onPlayerStateChanged(playWhenReady, playbackState);
    }

    /**
     * @return true if the current playlist has more videos left after the current one
     * is done playing.
     */
    private boolean hasAdditionalVideosInPlaylist() {
        if (mSelectedPlaylist == null || mSelectedPlaylist.size() == 0) {
            return false;
        }

        // For example, with 3 videos, order 1 gives true and order 2 gives false.
        return mOrderInPlaylist + 1 < mSelectedPlaylist.size();
    }

    /**
     * Can be used to show a spinner when a video is preparing or buffering.
     *
     * @param visible true if the spinner should be shown; false otherwise.
     */
    private void setProgressSpinnerVisibility(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        // Makes the next preparePlayer call prepare() again on the same player.
        mPlayerNeedsPrepare = true;
        mCallbacks.onPlayerError();
    }

    /**
     * Loads the video with the entered position.
     *
     * @param video the video we want to load.
     */
    public void reloadFromVideo(BuzzFeedVideo video) {
        if (video == null) {
            LogUtils.LOGD(TAG, "Can't proceed. Video is null");
            return;
        }

        // A playing video gives way to this one; its player is built anew below.
        releasePlayer();

        // Play a single video, without the playlist of an earlier load
        mSelectedVideo = video;
        mSelectedPlaylist = new ArrayList<>();
        mOrderInPlaylist = 0;

        // Load the selected video at the specified position
        mPlayerPosition = mSelectedVideo.getStartPosition();

        // The player can only be prepared once the view exists
        if (mIsViewCreated) {
            preparePlayer();
        }

        // Listeners are notified even while preparation waits for the view, so they see the video
        // right away.
        notifyCurrentVideoInfo(mSelectedVideo);
        notifyNextVideoInfo();
    }

    /**
     * Loads the playlist with the entered position.
     *
     * @param videos the list of videos to play
     * @param orderInPlaylist the current position in the playlist
     * @param firstVideoStartPosition the current position of the first video.
     *
     */
    public void reloadFromPlaylist(List<BuzzFeedVideo> videos, int orderInPlaylist, long firstVideoStartPosition) {
        // If the playlist is empty, don't proceed.
        if (videos == null || videos.size() == 0) {
            return;
        }

        mSelectedPlaylist = videos;

        // Load the video from the playlist at the requested position
        mOrderInPlaylist = orderInPlaylist;

        // For example, a playlist of 3 videos accepts orders 0 to 2.
        if (mOrderInPlaylist >= mSelectedPlaylist.size()) {
            // Don't proceed if we are out of range with the playlist size and ordering
            LogUtils.LOGE(TAG, "Can't proceed. Out of range.");
            return;
        }

        // A playing video gives way to this one; its player is built anew below.
        releasePlayer();

        mSelectedVideo = mSelectedPlaylist.get(mOrderInPlaylist);

        // Set video position
        mPlayerPosition = firstVideoStartPosition;

        // The player can only be prepared once the view exists
        if (mIsViewCreated) {
            preparePlayer();
        }

        notifyCurrentVideoInfo(mSelectedVideo);
        notifyNextVideoInfo();
    }

    /**
     * If the fragment has a playlist with more than one item,
     * this method starts the next video when called.
     */
    public void startNextVideo() {
        // Released first, and the position is then set to 0, so the old video's position is not
        // carried into the next one.
        releasePlayer();

        setCurtainViewVisible(true);

        mPlayerPosition = 0;

        mOrderInPlaylist += 1;

        // Past the end of the playlist, the selected video is left unchanged.
        if (mSelectedPlaylist != null && mOrderInPlaylist < mSelectedPlaylist.size()) {
            mSelectedVideo = mSelectedPlaylist.get(mOrderInPlaylist);
        }

        // The player can only be prepared once the view exists
        if (mIsViewCreated) {
            preparePlayer();
        }

        // Notify about next video info before notifying about the current one
        // for prefetch cases.
        notifyNextVideoInfo();
        notifyCurrentVideoInfo(mSelectedVideo);
    }

    /**
     * Resets the state of video fragment.
     */
    public void reset() {
        // Callbacks revert to no-ops, so a page scrolled away no longer reports player events.
        releasePlayer();

        // Reset the state to allow playing more videos later on if needed
        mSelectedVideo = null;
        mPlayerPosition = 0;
        mCallbacks = sDummyCallbacks;
        setCurtainViewVisible(true);
    }

    public void setCallbacks(VideoCallbacks callbacks) {
        // A null argument maps to the no-op callbacks, keeping mCallbacks non-null.
        mCallbacks = callbacks == null ? sDummyCallbacks : callbacks;
    }

    /**
     * Passes in the info about the next video
     * to the callbacks.
     */
    private void notifyNextVideoInfo() {
        int nextVideoPosition = mOrderInPlaylist + 1;
        // With no playlist the size is 0, so position 1 is past the end and listeners get (null,
        // true). For example, with 3 videos, order 1 passes video 2 and false, and order 2 passes
        // null and true.
        boolean isLastVideoInPlaylist = nextVideoPosition == mSelectedPlaylist.size();

        if (isLastVideoInPlaylist ||
            nextVideoPosition >= mSelectedPlaylist.size()) {

            // If we are on the last video of the
            // playlist or if we have no playlist at all
            mCallbacks.onNextVideoInfoLoaded(null, true); // Passes null because we are done
        } else {
            // We have another video that we
            // can load and we are not done yet.
            BuzzFeedVideo nextVideo = mSelectedPlaylist.get(nextVideoPosition);
            mCallbacks.onNextVideoInfoLoaded(nextVideo, false);
        }
    }

    /**
     * Passes in the info about the current video
     * to the callbacks.
     */
    private void notifyCurrentVideoInfo(BuzzFeedVideo video) {
        mCallbacks.onVideoInfoLoaded(video);
    }

    /**
     * @return true if the curtain view is visible; false otherwise.
     */
    private boolean isCurtainViewVisible() {
        return mCurtainView != null && mCurtainView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the visibility of curtain view when needed.
     */
    private void setCurtainViewVisible(boolean visible) {
        if (mCurtainView != null) {
            mCurtainView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface VideoCallbacks {
        /**
         * Called after the video player has been prepared
         *
         * @param playerControl the player control to provide additional
         *                      control to the video player if needed.
         */
        void onPlayerPrepared(PlayerControl playerControl);

        /**
         * Reports the current state of a finished video if any
         *
         * @param isLastVideoInPlaylist true if this video is the last in the playlist; false otherwise.
         */
        void onPlayerFinished(boolean isLastVideoInPlaylist);

        /**
         * General callback of the player state. Can be used to animate views
         * as needed.
         *
         * @param isPlaying true if the player is playing; false otherwise.
         * @param state describes the playing state.
         */
        void onPlayerStateChanged(boolean isPlaying, int state);

        /**
         * Called when the video player has encountered an error of any kind.
         */
        void onPlayerError();

        /**
         * Called when the BuzzFeedVideoPlayerFragment has received some video information
         * as needed.
         *
         * @param video the video model loaded with its current position.
         */
        void onVideoInfoLoaded(BuzzFeedVideo video);

        /**
         * Called to give the listener an indication
         * to prepare the next video if needed
         *
         * @param video the video model loaded with its current position.
         * @param isLastVideoInPlaylist true if this video is the last one in the playlist; false otherwise.
         */
        void onNextVideoInfoLoaded(BuzzFeedVideo video, boolean isLastVideoInPlaylist);
    }
}
