/*
 * Shows a paged feed of video cards in a RecyclerView and connects it to a feed video player
 * presenter, a video target coordinator, and autofocus and immersive-mode controllers. onCreate
 * builds the presenter and coordinator and retains the instance. onViewCreated wires each new
 * RecyclerView and progress bar, and onActivityCreated creates the feed model once. onResume calls
 * ensureFeedIsLoaded, which either fetches the first page or only reattaches an adapter to pages
 * already held. Further pages load from the layout manager's load-more callback, or after a video
 * ends in landscape. The shared mNeedsInitialLoad flag decides whether the next resume, reconnect
 * or retry runs the initial load again, and subclasses supply the model and the adapter.
 */
package com.velvera.videoapp.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.toolkit.util.VersionUtil;
import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.PresenterAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.AbstractFeedModel;
import com.velvera.videoapp.data.SnackbarErrorHandler;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.PageModel;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.framework.FeedVideoTargetCoordinator;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.framework.player.VideoPlayerPresenter;
import com.velvera.videoapp.presenter.FeedVideoPresenter;
import com.velvera.videoapp.showdetail.ShowDetailActivity;
import com.velvera.videoapp.ui.view.AutoFocusController;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.ExploreView;
import com.velvera.videoapp.ui.view.FeedAutoSnapLandscapeListener;
import com.velvera.videoapp.ui.view.FeedAutoSnapListener;
import com.velvera.videoapp.ui.view.FeedEndCard;
import com.velvera.videoapp.ui.view.ImmersiveModeController;
import com.velvera.videoapp.ui.view.LoadMoreLayoutManager;
import com.velvera.videoapp.ui.view.ObservableRecyclerView;
import com.velvera.videoapp.ui.view.PlayerErrorView;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.ShareUtil;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.UIUtils;
import com.google.android.exoplayer.ExoPlayer;

import timber.log.Timber;

/**
 * Abstract fragment which can present the VideoApp card feed to the user.
 *
 * @param <T> the feed model to be used in order to populate the feed.
 */
public abstract class AbstractFeedFragment<T extends AbstractFeedModel>
        extends BaseFragment
        implements VideoPlayerPresenter.PlaybackStateListener,
        ExploreView {

    /**
     * Created in onCreate and kept across rotations because the instance is retained; this
     * fragment is its playback state listener until onDestroy.
     */
    protected FeedVideoPlayerPresenter mVideoPlayerPresenter;

    /**
     * Interface definition for a callback to be invoked when the user interacts with the feed fragment.
     */
    public interface Callbacks {

        /**
         * Called when an error occurs playing a video.
         *
         * @param video the video being played.
         */
        void onPlayerError(Video video);

        /**
         * Called when the player has been prepared for a video.
         *
         * @param masterControl the player control.
         * @param video         the video being played.
         */
        void onPlayerPrepared(ObservablePlayerControl masterControl, Video video);

        /**
         * Called when the player is stopped.
         *
         * @param video  the video which is being played.
         * @param ended  whether playback completed.
         */
        void onPlayerStopped(Video video, boolean ended);

        /**
         * Called when the player presenter initialisation is complete and ready to use.
         *
         * @param playerPresenter the player presenter.
         */
        void onPlayerPresenterReady(FeedVideoPlayerPresenter playerPresenter);

    }

    /**
     * Optional host listener that may stay null, so each use checks it first; setCallbacks hands
     * over the presenter at once if it already exists.
     */
    protected Callbacks mCallbacks;
    /**
     * Created only when null in onActivityCreated, so a retained fragment keeps the pages it
     * already fetched across a rotation.
     */
    protected T mFeedModel;
    protected ObservableRecyclerView mRecyclerView;
    protected PresenterAdapter mPresenterAdapter;
    protected LoadMoreLayoutManager mLayoutManager;
    /**
     * Both controllers live as long as the fragment; they are attached to each new RecyclerView in
     * onSetupRecyclerView and detached in onDestroyView.
     */
    protected AutoFocusController mAutoFocusController = new AutoFocusController();
    protected ImmersiveModeController mImmersiveModeController = new ImmersiveModeController();
    protected FeedVideoTargetCoordinator mVideoTargetCoordinator;
    protected ProgressBar mProgressBar;
    /**
     * True when the current view was created in landscape; it selects the landscape snap listener
     * and allows load-more after a video ends.
     */
    protected boolean mIsWideMode;
    /**
     * Lets ensureFeedIsLoaded act once per view; it is set back to true when the view is
     * destroyed, a first load fails, or a first load delivers nothing.
     */
    protected boolean mNeedsInitialLoad = true;
    protected VideoPlayerConfiguration mVideoPlayerConfig;

    /**
     * The snackbar's retry re-enters ensureFeedIsLoaded, which only reloads if a failed first load
     * reset mNeedsInitialLoad.
     */
    private SnackbarErrorHandler mErrorHandler =
            new SnackbarErrorHandler(this) {
                @Override
                public void onTryAgainClicked() {
                    ensureFeedIsLoaded();
                }
            };

    /**
     * Kept in a final field so the instance registered in onAttach is the same one unregistered in
     * onDetach.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSettingsChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Only the mobile data limit setting changes player behaviour; every other key
                    // is ignored.
                    if (getString(R.string.settings_key_limit_mobile_data).equals(key)) {
                        maybeLimitPlayerMobileDataUsage();
                    }
                }
            };

    /**
     * Subclass hook for the feed model; a null result makes createFeedModel fail at once.
     */
    protected abstract T onCreateFeedModel();

    /**
     * Subclass hook for the feed adapter; a null result makes setupAdapter fail before the
     * RecyclerView is touched.
     */
    protected abstract PresenterAdapter onCreateFeedAdapter();

    private T createFeedModel() {
        return Preconditions.checkNotNull(onCreateFeedModel(), "onCreateFeedModel must return a non-null value");
    }

    /**
     * Needs mRecyclerView, so it is only reached after onSetupRecyclerView has run for the current
     * view.
     */
    private void setupAdapter() {
        mPresenterAdapter = onCreateFeedAdapter();
        Preconditions.checkNotNull(mPresenterAdapter, "onCreateFeedAdapter must return a non-null value");
        mRecyclerView.setAdapter(mPresenterAdapter);
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoPlayerPresenter = new FeedVideoPlayerPresenter();
        mVideoPlayerPresenter.setPlaybackStateListener(this);
        // The coordinator takes the presenter, so the presenter must be built first.
        mVideoTargetCoordinator = new FeedVideoTargetCoordinator(mVideoPlayerPresenter);
        // Both are registered so they receive the fragment's lifecycle events.
        registerLifecycleListener(mVideoTargetCoordinator);
        registerLifecycleListener(mVideoPlayerPresenter);
        mVideoPlayerConfig = VideoPlayerConfiguration.getInstance();
        // A retained instance keeps the presenter, model and controllers across configuration
        // changes, while view fields are cleared in onDestroyView.
        setRetainInstance(true);
        // Applies the current bitrate limit before any settings or network change event arrives.
        maybeLimitPlayerMobileDataUsage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on each view creation, so after a rotation the new view gets the matching snap
        // listener and load-more rule.
        mIsWideMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        onSetupRecyclerView((RecyclerView) view.findViewById(R.id.recyclerView));
        onSetupProgressBar((ProgressBar) view.findViewById(R.id.progressBar));

        // Built for each new view from the current activity, so the presenter never holds an error
        // view from a destroyed one.
        PlayerErrorView errorView = new PlayerErrorView(getActivity());
        mVideoPlayerPresenter.setErrorView(errorView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mFeedModel == null) {
            mFeedModel = createFeedModel();
        }
    }

    @Override
    public void onPause() {
        // isChangingConfigurations is true when pausing for a rotation, so the player position at
        // that moment is recorded.
        if (getActivity().isChangingConfigurations() && mVideoPlayerPresenter != null) {
            final Analytics analytics = Analytics.getInstance();
            analytics.trackOrientationChange(mVideoPlayerPresenter.getPlayerPosition());
        }
        // Only a fragment visible to the user told the controllers it became visible in onResume,
        // so only it reports being hidden here.
        if (getUserVisibleHint()) {
            mAutoFocusController.onVisibilityChanged(false);
            mImmersiveModeController.onVisibilityChanged(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so a session mute change made while paused takes effect.
        mVideoPlayerPresenter.setAudioMuted(mVideoPlayerConfig.isSessionAudioMuted());

        // Read the visibility hint before loading the feed.
        boolean newVisibility = getUserVisibleHint();
        // Either starts the first page load or, when pages are already held, only rebuilds the
        // adapter for the new view.
        ensureFeedIsLoaded();
        if (newVisibility) {
            mAutoFocusController.onVisibilityChanged(newVisibility);
            mImmersiveModeController.onVisibilityChanged(newVisibility);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister call in onDetach so the listener lives only while the
        // fragment is attached.
        PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), mSettingsChangeListener);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), mSettingsChangeListener);
    }

    @Override
    public void onDestroyView() {
        // The feed has to be set up again when the view is re-created.
        mNeedsInitialLoad = true;

        // Cancel any ongoing requests
        if (mFeedModel.isLoading()) {
            mFeedModel.cancelLoad();
        }

        // Cleanup
        mImmersiveModeController.detachView();
        mAutoFocusController.detachView();
        // Unhooking the coordinator, snap listener, video target and load-more listener stops the
        // retained objects from holding the destroyed view.
        mAutoFocusController.removeOnFocusChangeListener(mVideoTargetCoordinator);
        mAutoFocusController.setAutoSnapListener(null);
        mVideoPlayerPresenter.setVideoTarget(null);
        mLayoutManager.setOnLoadMoreListener(null);

        // Cleanup view references
        mRecyclerView = null;
        mProgressBar = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared so the presenter, registered with this fragment in onCreate, stops calling back
        // after destruction.
        mVideoPlayerPresenter.setPlaybackStateListener(null);
        super.onDestroy();
    }

    /**
     * Synchronized because onResume, network changes and the snackbar retry all call it. Example:
     * after a rotation with two pages already held, getFeedPages is not empty, so only
     * setupAdapter runs and no request is sent.
     */
    private synchronized void ensureFeedIsLoaded() {
        if (mNeedsInitialLoad) {
            if (mFeedModel.getFeedPages().isEmpty()) {
                onInitialLoad();
            } else {
                // Pages are already loaded; only the adapter needs to be set up.
                setupAdapter();
            }
            // Cleared right after the load starts; the load callbacks set it back if nothing
            // usable arrives.
            mNeedsInitialLoad = false;
        }
    }

    /**
     * Fetches the first page; if a load is already running it returns early and leaves the
     * progress bar and snackbar unchanged.
     */
    protected void onInitialLoad() {
        if (mFeedModel.isLoading()) {
            Timber.w("Feed loading is already in progress.");
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        // An earlier error snackbar is hidden before trying again.
        mErrorHandler.dismissSnackBarIfNeeded();

        mFeedModel.loadNextPage(new VideoProvider.Callback<PageModel>() {
            @Override
            public void onDataRetrieved(PageModel page) {
                // With a null page or a detached fragment nothing was shown, so the flag is reset
                // and the next resume, reconnect or retry loads again.
                if (page == null || !isAdded()) {
                    // Nothing was delivered, so allow the initial load to run again.
                    mNeedsInitialLoad = true;
                }
                // Delegates to the overridable onDataRetrieved, which builds the adapter when the
                // first page arrives.
                AbstractFeedFragment.this.onDataRetrieved(page);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                // First-page failures show the retry snackbar, then the subclass hook runs.
                mErrorHandler.handleError(throwable);
                onVideoProviderError(throwable);
                mProgressBar.setVisibility(View.GONE);

                // Since we failed to retrieve the feed, we need to reset this flag
                mNeedsInitialLoad = true;
            }
        });
    }

    /**
     * Fetches a later page; failures show a toast instead of a snackbar, and mNeedsInitialLoad is
     * left alone because the feed is already on screen.
     */
    protected void onLoadMore() {
        if (mFeedModel.isLoading()) {
            Timber.w("Feed loading is already in progress.");
            return;
        }

        // Switches the end card to its progress state while the page loads.
        showLoadMoreProgress(true);

        mFeedModel.loadNextPage(new VideoProvider.Callback<PageModel>() {
            @Override
            public void onDataRetrieved(PageModel page) {
                AbstractFeedFragment.this.onDataRetrieved(page);
                showLoadMoreProgress(false);
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(mRecyclerView.getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                onVideoProviderError(throwable);
                showLoadMoreProgress(false);
            }
        });
    }

    /**
     * Ignores a null page or a detached fragment, builds the adapter on the first successful page,
     * and for later pages notifies the adapter and smoothly scrolls back to the focus position.
     */
    protected void onDataRetrieved(PageModel page) {
        if (page == null) {
            Timber.w("Feed content may not be available");
        } else if (!isAdded()) {
            Timber.w("Fragment is no longer bound to the Activity.");
        } else if (mPresenterAdapter == null) {
            setupAdapter();
        } else {
            mPresenterAdapter.notifyDataSetUpdated();
            mAutoFocusController.postSmoothScrollToFocusPosition();
        }
    }

    /**
     * Empty hook for subclasses, called after the base error handling in both the first-page and
     * load-more paths.
     */
    protected void onVideoProviderError(Throwable throwable) {
    }

    /**
     * Looks only at the last adapter position, for example 19 when there are 20 items. If that
     * holder is not laid out or is not a FeedEndCard, nothing changes, and the state change is
     * posted to the UI thread only while an activity is attached.
     */
    private void showLoadMoreProgress(boolean visible) {
        final int size = mRecyclerView.getAdapter().getItemCount();
        final RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(size - 1);
        if (viewHolder != null) {
            View itemView = viewHolder.itemView;
            if (itemView instanceof FeedEndCard) {
                final FeedEndCard card = (FeedEndCard) itemView;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                card.setViewType(FeedEndCard.State.PROGRESS);
                            } else {
                                card.setViewType(FeedEndCard.State.EMPTY);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Forwards the current video to the host, then sets the analytics starting position, the
     * focused feed index and the video, but only when a video is set.
     */
    @Override
    public void onPlayerPrepared(ObservablePlayerControl masterControl, long startingPosition) {
        if (mVideoPlayerPresenter != null) {
            if (mCallbacks != null) {
                mCallbacks.onPlayerPrepared(masterControl, mVideoPlayerPresenter.getVideo());
            }

            final Video video = mVideoPlayerPresenter.getVideo();
            if (mAutoFocusController != null && video != null) {
                final Analytics analytics = Analytics.getInstance();
                analytics.setStartingPosition(startingPosition);
                analytics.trackVideoFeedPositionIndex(mAutoFocusController.getCurrentFocusPosition());
                analytics.setVideo(video);
            }
        }
    }

    @Override
    public void onPlayerStopped(int state, long currentPosition) {
        if (mVideoPlayerPresenter != null) {
            if (mCallbacks != null) {
                // Only STATE_ENDED counts as completed playback for the host.
                mCallbacks.onPlayerStopped(mVideoPlayerPresenter.getVideo(), state == ExoPlayer.STATE_ENDED);
            }
            final Analytics analytics = Analytics.getInstance();
            analytics.onVideoStopped(currentPosition);
            // On completion it scrolls to the next card, and in landscape a successful scroll near
            // the end of the list also requests the next page.
            if (state == ExoPlayer.STATE_ENDED) {
                boolean scrolled = mAutoFocusController.smoothScrollToNextPosition();
                if (mIsWideMode && scrolled && shouldRequestLoadMoreAction()) {
                    onLoadMore();
                }
            }
        }
    }

    /**
     * Example: with 10 items and focus at 8, the next position 9 is at least 9, so it is true if
     * the model has more; with focus at 7 it is false.
     */
    private boolean shouldRequestLoadMoreAction() {
        int nextPosition = mAutoFocusController.getCurrentFocusPosition() + 1;
        return nextPosition >= mRecyclerView.getAdapter().getItemCount() - 1 && mFeedModel.hasMore();
    }

    @Override
    public void onPlayerStateChanged(int state, boolean isLooping) {
        // no-op
    }

    /**
     * The host is told only when both it and the presenter exist, but the focused feed index is
     * recorded either way.
     */
    @Override
    public void onPlayerError() {
        if (mCallbacks != null && mVideoPlayerPresenter != null) {
            mCallbacks.onPlayerError(mVideoPlayerPresenter.getVideo());
        }
        tracePlaybackError(mAutoFocusController.getCurrentFocusPosition());
    }

    /**
     * The bitrate limit is checked again only for a prepared player with known network info; any
     * connected network hides the snackbar and retries the first load if it is still needed.
     */
    @Override
    protected void onNetworkChange(@Nullable NetworkInfo info) {
        super.onNetworkChange(info);

        if (mVideoPlayerPresenter != null && mVideoPlayerPresenter.isPlayerPrepared() && info != null) {
            maybeLimitPlayerMobileDataUsage();
        }
        if (info != null && info.isConnected()) {
            mErrorHandler.dismissSnackBarIfNeeded();
            ensureFeedIsLoaded();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Overrides must call super. The view is cast to ObservableRecyclerView, so the layout must
     * supply that type, and load-more requests are allowed only while the model has more pages.
     */
    @CallSuper
    protected void onSetupRecyclerView(RecyclerView recyclerView) {
        // Setup our recycler view
        mRecyclerView = (ObservableRecyclerView) Preconditions.checkNotNull(recyclerView, "RecyclerView is null.");

        // Create and setup our layout manager
        mLayoutManager = new LoadMoreLayoutManager(getActivity());
        mLayoutManager.setOnLoadMoreListener(new LoadMoreLayoutManager.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AbstractFeedFragment.this.onLoadMore();
            }

            @Override
            public boolean canLoadMore() {
                return mFeedModel.hasMore();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Setup everything related to autofocus
        mAutoFocusController.attachView(mRecyclerView, mLayoutManager);
        // Focus changes are passed to the video target coordinator, which was built around the
        // player presenter.
        mAutoFocusController.addOnFocusChangeListener(mVideoTargetCoordinator);
        mAutoFocusController.setAutoSnapListener(
                mIsWideMode ? new FeedAutoSnapLandscapeListener() : new FeedAutoSnapListener());

        mImmersiveModeController.attachView(this, mRecyclerView, mAutoFocusController);
    }

    /**
     * Overrides must call super; before Lollipop the bar is tinted by hand.
     */
    @CallSuper
    protected void onSetupProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
        if (!VersionUtil.hasLollipop()) {
            // We need to manually tint the progress bar color
            UIUtils.tintProgressBar(getActivity(), mProgressBar);
        }
    }

    /**
     * For playback errors only the feed index of the focused card is recorded.
     */
    private void tracePlaybackError(int positionInFeed) {
        final Analytics analytics = Analytics.getInstance();
        analytics.trackVideoFeedPositionIndex(positionInFeed);
    }

    /**
     * Limited only when the setting is on and the connection is mobile; with the setting on but a
     * non-mobile connection the result is UNLIMITED. It runs from onCreate, on a settings change
     * and on a network change.
     */
    private void maybeLimitPlayerMobileDataUsage() {
        boolean limit = PrefUtils.isLimitMobileDataEnabled(getActivity())
                && NetUtils.isConnectedMobile(getActivity());
        mVideoPlayerPresenter.setBitrateLimit(limit ? NetUtils.BitrateLimit.LIMITED : NetUtils.BitrateLimit.UNLIMITED);
    }

    public FeedVideoPlayerPresenter getVideoPlayerPresenter() {
        return mVideoPlayerPresenter;
    }

    /**
     * For the video loaded in the player it returns the live position; for any other video it
     * returns the cached position stored under that video's URL.
     */
    private long getPlayerPositionForVideo(@NonNull Video video) {
        if (mVideoPlayerPresenter.getVideo() != null
                && mVideoPlayerPresenter.getVideo().getId().equals(video.getId())) {
            return mVideoPlayerPresenter.getPlayerPosition();
        } else {
            boolean isHighDataUsage = false;
            String videoUrl = isHighDataUsage
                    ? VideoHelper.getVideoUrlHighQuality(video) : VideoHelper.getVideoUrl(video);
            return VideoPlayerConfiguration.getInstance().getPositionCache().getEntry(videoUrl);
        }
    }

    /**
     * The host may attach before or after onCreate; once the presenter exists, a non-null host
     * receives it at once, and passing null detaches the host.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
        if (mVideoPlayerPresenter != null && mCallbacks != null) {
            mCallbacks.onPlayerPresenterReady(mVideoPlayerPresenter);
        }
    }

    /**
     * Inner class that reads fragment state: in wide mode a video click toggles the system UI,
     * while in portrait it sets the footer and passes the click to the autofocus controller.
     */
    public class FeedCardOnClickListener implements FeedVideoPresenter.Callbacks {

        @Override
        public void onShowAvatarClicked(BaseViewHolder viewHolder) {
            Timber.d("Show page button clicked");
            final View headerImage = viewHolder.itemView.findViewById(R.id.showAvatarImageView);
            final Video video = viewHolder.getModel();
            final Show show = video.getShow();
            if (show != null) {
                ShowDetailActivity.startWithAnimation(getActivity(), headerImage, show);
                final Analytics analytics = Analytics.getInstance();
                analytics.trackStartShowFromFeed(show.getTitle());
            }
        }

        @Override
        public void onVideoClicked(BaseViewHolder viewHolder) {
            if (isWideMode()) {
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.TOGGLE_UI);
            } else {
                // A click on the focused card toggles the footer, and a click on any other card
                // hides it.
                if (viewHolder.getAdapterPosition() == mAutoFocusController.getCurrentFocusPosition()) {
                    // Clicking the focused video toggles the footer view
                    requestFooterVisibility(!isFooterViewVisible());
                } else {
                    // Clicking a feed item out of the current focus hides the footer view
                    requestFooterVisibility(false);
                }
                // Autofocus handles the click only after the footer visibility has been requested.
                mAutoFocusController.onClick(viewHolder);
            }
        }

        @Override
        public void onShareActionItemClicked(BaseViewHolder holder, ShareUtil.ShareAction action) {
            // Each listed action passes the position from getPlayerPositionForVideo, and only the
            // system share also passes the card's layout position; any other action does nothing.
            final Video video = holder.getModel();
            switch (action) {
                case SYSTEM_DEFAULT:
                    final int positionInFeed = mLayoutManager.getPosition(holder.itemView);
                    ShareUtil.shareVideo(getActivity(),
                            video,
                            positionInFeed,
                            "home",
                            getPlayerPositionForVideo(video),
                            "video_card");
                    break;
                case FACEBOOK:
                    ShareUtil.shareVideoOnFacebook(getActivity(), video,
                            "home", getPlayerPositionForVideo(video));
                    break;
                case SMS:
                    ShareUtil.shareSms(getActivity(), video, "home",
                            getPlayerPositionForVideo(video));
                    break;
            }
        }
    }
}
