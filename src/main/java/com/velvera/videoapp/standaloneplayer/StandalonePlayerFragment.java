/*
 * Loads one video by the ID in the fragment arguments and plays it through a
 * StandalonePlayerPresenter bound to the player view. onCreateView builds the presenter, applies
 * the session mute setting and the bitrate limit, and starts the request. VideoProviderCallbacks
 * then hands the loaded video to the presenter or shows a retry error. Player events come back
 * through PlaybackStateListener and are passed on to the host activity's Callbacks, with analytics
 * and system UI requests alongside. Two flags let onPause cancel an unfinished request and
 * onResume issue it again, and network and preference changes re-check the mobile bitrate limit.
 */
package com.velvera.videoapp.standaloneplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.framework.player.VideoPlayerPresenter;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.fragment.BaseFragment;
import com.velvera.videoapp.ui.view.StandaloneVideoLayout;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.google.android.exoplayer.ExoPlayer;

import timber.log.Timber;

/**
 * Fragment used to play a single standalone video.
 */
public class StandalonePlayerFragment extends BaseFragment implements
        VideoPlayerPresenter.PlaybackStateListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host contract. onAttach rejects any activity that does not implement it and onDetach drops
     * it, so every call through it checks for null first.
     */
    public interface Callbacks {
        /**
         * Invoked when the standalone player has been initialized.
         */
        void onStandalonePlayerReady(ObservablePlayerControl playerControl, Video video);

        /**
         * Invoked whenever the player's playback state has changed.
         *
         * @param isPlaying <code>true</code> if the player is currently playing media,
         *                  <code>false</code> otherwise.
         */
        void onStandalonePlaybackStateChanged(boolean isPlaying);

        /**
         * Invoked if an error occurs during playback.
         */
        void onStandalonePlaybackError();
    }

    /**
     * This tag lets onPause cancel the request that requestDataSync issues.
     */
    private static final String TAG_VIDEO_REQUEST = "TAG_VIDEO_REQUEST";

    @Bind(R.id.standalone_player_view)
    StandaloneVideoLayout mStandalonePlayerView;

    private VideoProvider mVideoProvider;
    private VideoProviderCallbacks mVideoProviderCallbacks;
    private VideoPlayerConfiguration mVideoPlayerConfig;
    private StandalonePlayerPresenter mStandalonePlayerPresenter;
    private Video mVideo;
    private Callbacks mCallbacks;
    /** Set from requestDataSync until either callback; onPause marks a pending request cancelled. */
    private boolean mVideoRequestPending;
    /**
     * Read by onResume. It is true only if onPause cancelled a request that had not finished, and
     * each new request resets it.
     */
    private boolean mVideoRequestCancelled;

    /**
     * The ID is stored under the activity's extra key, which requestDataSync reads back.
     */
    public static StandalonePlayerFragment newInstance(String videoId) {
        Bundle args = new Bundle();
        args.putString(StandalonePlayerActivity.EXTRA_VIDEO_ID, videoId);

        StandalonePlayerFragment fragment = new StandalonePlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Provider and player configuration are fetched here so they exist before onCreateView
        // uses them.
        mVideoProvider = VideoProvider.getInstance(getActivity());
        mVideoPlayerConfig = VideoPlayerConfiguration.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standalone_player, container, false);
        ButterKnife.bind(this, rootView);

        // A new presenter is built for each view and bound to the player layout just bound; its
        // mute state comes from the session-wide configuration.
        mStandalonePlayerPresenter = new StandalonePlayerPresenter(mStandalonePlayerView);
        mStandalonePlayerPresenter.setAudioMuted(mVideoPlayerConfig.isSessionAudioMuted());
        mStandalonePlayerPresenter.setPlaybackStateListener(this);
        mStandalonePlayerPresenter.setUserActionListener(new StandalonePlayerPresenter.UserActionListener() {
            @Override
            public void onVideoSurfaceClicked() {
                // Tapping the video surface toggles the toolbar and controller.
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.TOGGLE_UI);
            }
        });

        // onDestroyView unregisters the presenter added here.
        registerLifecycleListener(mStandalonePlayerPresenter);
        // The bitrate limit is set before the video request is issued. Like the presenter, the
        // request callbacks are made per view, since onDestroyView drops them.
        maybeLimitMobileDataUsage();
        mVideoProviderCallbacks = new VideoProviderCallbacks();
        requestDataSync();

        return rootView;
    }

    private void requestDataSync() {
        Bundle args = getArguments();
        // Without arguments nothing is requested and the flags stay as they were.
        if (args == null) {
            Timber.e("Unable to request data update. No arguments were specified.");
            return;
        }

        String videoId = args.getString(StandalonePlayerActivity.EXTRA_VIDEO_ID);

        // A null or empty ID also skips the request. Otherwise the flags mark a fresh, uncancelled
        // request before it is sent.
        if (!TextUtils.isEmpty(videoId)) {
            mVideoRequestPending = true;
            mVideoRequestCancelled = false;
            mVideoProvider.getVideoById(videoId, TAG_VIDEO_REQUEST, mVideoProviderCallbacks);
        } else {
            Timber.d("Unable to perform data sync. Video ID was unavailable.");
        }
    }

    @Override
    public void onPause() {
        // The pending request is cancelled first, and onResume issues it again. A position of zero
        // means nothing has played, so no stop event is sent.
        mVideoProvider.cancel(TAG_VIDEO_REQUEST);
        // Cancellation is marked only while the request is still pending. For example, if the
        // video had already arrived, pending is false, so cancelled becomes false and onResume
        // requests nothing.
        mVideoRequestCancelled = mVideoRequestPending;
        if (mStandalonePlayerPresenter.getPlayerPosition() > 0) {
            Analytics analytics = Analytics.getInstance();
            analytics.onVideoStopped(mStandalonePlayerPresenter.getPlayerPosition());
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoRequestCancelled) {
            requestDataSync();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException at once when the host does not implement Callbacks.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        // The preference listener lives from attach to detach, matching the unregister in
        // onDetach.
        PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are tracked, with the current position, only once the player is
        // prepared.
        if (mStandalonePlayerPresenter.isPlayerPrepared()) {
            Analytics analytics = Analytics.getInstance();
            analytics.trackOrientationChange(mStandalonePlayerPresenter.getPlayerPosition());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
        PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVideoProviderCallbacks = null;
        // The presenter stops reporting to this fragment and is unregistered before the views are
        // unbound. Unlike onPause, the stop event here is sent even when the position is zero.
        mStandalonePlayerPresenter.setPlaybackStateListener(null);
        unregisterLifecycleListener(mStandalonePlayerPresenter);
        ButterKnife.unbind(this);
        Analytics analytics = Analytics.getInstance();
        analytics.onVideoStopped(mStandalonePlayerPresenter.getPlayerPosition());
    }

    // region: Player state changed callbacks
    @Override
    public void onPlayerPrepared(ObservablePlayerControl playerControl, long playerPosition) {
        // The host gets the player control together with the loaded video, so the activity can
        // connect and enable its controller.
        if (null != mCallbacks) {
            mCallbacks.onStandalonePlayerReady(playerControl, mVideo);
        }

        if (mVideo != null && mVideo.getId() != null) {
            Analytics.getInstance().trackScreenViewForStandAloneVideoPlayer(mVideo.getId());
        }

        Analytics analytics = Analytics.getInstance();
        // stand alone player has just one video
        analytics.trackVideoFeedPositionIndex(0);
        if (mVideo != null && mStandalonePlayerPresenter != null) {
            analytics.setVideo(mVideo);
        }
    }

    @Override
    public void onPlayerStopped(int playerError, long playerPosition) {

    }

    @Override
    public void onPlayerStateChanged(int playerState, boolean hasLooped) {
        // For STATE_READY, the host is told whether playback is on, and only then does the UI hide
        // after a delay. For STATE_ENDED, the value reported follows hasLooped, and the UI is shown
        // when it is false. Other states do nothing.
        if (playerState == ExoPlayer.STATE_READY) {
            boolean isPlaying = mStandalonePlayerPresenter.getPlayWhenReady();
            if (isPlaying) {
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
            }

            if (null != mCallbacks) {
                mCallbacks.onStandalonePlaybackStateChanged(isPlaying);
            }
        } else if (playerState == ExoPlayer.STATE_ENDED) {
            if (!hasLooped) {
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
            }

            if (null != mCallbacks) {
                // In the activity, true starts progress updates and false stops them, so a looping
                // video keeps its progress running while one that has finished stops it.
                mCallbacks.onStandalonePlaybackStateChanged(hasLooped);
            }
        }
    }

    @Override
    public void onPlayerError() {
        // An error shows the UI, so the controller, which the host then disables, stays visible.
        requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);

        if (null != mCallbacks) {
            mCallbacks.onStandalonePlaybackError();
        }
    }
    // endregion

    // region: BaseFragment inherited methods
    @Override
    protected void onNetworkChange(@Nullable NetworkInfo networkInfo) {
        super.onNetworkChange(networkInfo);
        // Skipped before onCreateView creates the presenter, since the limit is applied through
        // it, and when there is no network info.
        if (mStandalonePlayerPresenter != null && networkInfo != null) {
            maybeLimitMobileDataUsage();
        }
    }
    // endregion

    // region: code related to video provider

    private final class VideoProviderCallbacks implements VideoProvider.Callback<Video> {

        @Override
        public void onDataRetrieved(Video data) {
            // Clearing pending first means a later onPause will not mark this finished request to
            // be sent again.
            mVideoRequestPending = false;
            // A null video, or a result that arrives after the fragment is removed, is ignored.
            if (data == null || !isAdded()) {
                Timber.e("Unable to continue. Video is null.");
                return;
            }

            mVideo = data;
            // Content is set before play, so the presenter starts the video just loaded.
            mStandalonePlayerPresenter.setContent(mVideo);
            mStandalonePlayerPresenter.play();
        }

        @Override
        public void onError(Throwable throwable) {
            mVideoRequestPending = false;
            // After removal nothing is shown, since getActivity would return null.
            if (!isAdded()) {
                return;
            }

            Timber.e("An error occurred while loading content.");
            if (mStandalonePlayerView != null) {
                mStandalonePlayerView.setState(VideoTarget.State.STOPPED);
                boolean isConnected = NetUtils.isConnectedMobileOrWifi(getActivity().
                    getApplicationContext());
                // The message depends on connectivity: with mobile data or Wi-Fi up, the loading
                // error text is shown; otherwise the no-connection text is shown.
                int errorResource = isConnected ? R.string.error_message_loading :
                    R.string.error_internet_connection;
                mStandalonePlayerView.showError(errorResource, R.string.error_action_retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserStepLogger.logClickEvent(v);
                            // Retry sends the request again and puts the view in the preparing
                            // state.
                            requestDataSync();

                            if (mStandalonePlayerView != null) {
                                mStandalonePlayerView.setState(VideoTarget.State.PREPARING);
                            }
                        }
                    });
            }

            // show the media controller
            requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
        }
    }
    // endregion

    // region: shared preference callbacks
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the limit-mobile-data key matters; other preference changes are ignored.
        if (getActivity().getString(R.string.settings_key_limit_mobile_data).equals(key)) {
            maybeLimitMobileDataUsage();
        }
    }

    private void maybeLimitMobileDataUsage() {
        // The limit applies only when both checks hold. For example, on Wi-Fi with the preference
        // on, isConnectedMobile is false, so the bitrate is UNLIMITED. This needs the presenter
        // that onCreateView creates.
        boolean limitDataUsage = NetUtils
                .isConnectedMobile(getActivity()) && PrefUtils
                .isLimitMobileDataEnabled(getActivity());

        mStandalonePlayerPresenter.setBitrateLimit(limitDataUsage
                ? NetUtils.BitrateLimit.LIMITED
                : NetUtils.BitrateLimit.UNLIMITED);
    }
    // endregion
}
