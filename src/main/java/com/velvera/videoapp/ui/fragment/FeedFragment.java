package com.velvera.videoapp.ui.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.model.PlaybackInfo;
import com.velvera.android.buzzfeedvideoplayer.player.PlayerView;
import com.velvera.android.buzzfeedvideoplayer.ui.view.VideoSurfaceContainer;
import com.velvera.toolkit.device.DeviceInfo;
import com.velvera.video.R;
import com.velvera.videoapp.PlaybackTracker;
import com.velvera.videoapp.adapter.FeedAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.presenter.CardPresenter;
import com.velvera.videoapp.presenter.IntroPresenter;
import com.velvera.videoapp.presenter.SpacerPresenter;
import com.velvera.videoapp.presenter.TabletCardPresenter;
import com.velvera.videoapp.presenter.VideoPlayerPresenter;
import com.velvera.videoapp.ui.view.AdPlaybackListener;
import com.velvera.videoapp.ui.view.FeedLayoutManager;
import com.velvera.videoapp.ui.view.FragmentVisibilityListener;
import com.velvera.videoapp.ui.view.ItemScrollListener;
import com.velvera.videoapp.ui.view.ItemVisibilityListener;
import com.velvera.videoapp.ui.view.ObservableRecyclerView;
import com.velvera.videoapp.ui.view.PlayerErrorView;
import com.velvera.videoapp.ui.view.RecyclerViewProvider;
import com.velvera.videoapp.ui.view.ScrollController;
import com.velvera.videoapp.ui.view.VisibilityTracker;
import com.velvera.videoapp.util.DeviceUtils;
import com.velvera.videoapp.util.FeedItemDecoration;

import java.util.HashSet;
import java.util.Set;

/**
 * Displays the videos in a vertical list (based on the data from {@link com.velvera.videoapp.data.VideoProvider}).
 */
public final class FeedFragment extends VideoFragment
        implements FragmentVisibilityListener<Fragment>, RecyclerViewProvider {

    IntroPresenter introPresenter;

    @Bind(R.id.recyclerView) ObservableRecyclerView mRecyclerView;

    @Bind(R.id.progressBar) ProgressBar mProgressBar;

    FeedData feedContent;

    // tracks the currently selected item in the list
    VisibilityTracker itemTracker;

    Analytics analytics;

    private FeedLayoutManager layoutManager;

    private ScrollController scrollController;

    private AutoPlayHelper autoPlayHelper;

    private VideoPlayerPresenter videoPlayerPresenter;

    VideoProvider videoProvider;

    private FeedLoadCallback feedCallback;

    Set<Integer> itemViewTypes;

    boolean feedLoadPending = true;

    boolean needsAdReset = false;

    private boolean isLandscape = false;

    private boolean resumedFromConfigChange = false;
    private boolean hasPageScrolled = false;
    private boolean isCurrentFragment = false;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Initializes the recycler view
     */
    private void initRecyclerView() {
        layoutManager = new FeedLayoutManager(getActivity());
        layoutManager.setAutoPlayHelper(autoPlayHelper);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(isLandscape);

        itemTracker.attach(mRecyclerView, layoutManager);
        itemTracker.setScrollListener((ItemScrollListener) videoPlayerPresenter);
        itemTracker.setVisibilityListener((ItemVisibilityListener) videoPlayerPresenter);

        scrollController.attach(this, mRecyclerView, itemTracker);
    }

    /**
     * Initializes the intro video UI and adds an intro view type
     */
    final void setupIntroVideo() {
        // Requires feedContent.items to hold at least one entry; get(0) throws on an empty list.
        introPresenter.setIntroVideo(feedContent.items.get(0).introVideo);

        // Type 3 is added to the same set handed to itemTracker in onCreate, and only in portrait
        // with the intro enabled.
        if (!isLandscape && introPresenter.isEnabled()) {
            itemViewTypes.add(3);
        }
    }

    /**
     * Initializes the main feed adapter and sets it to the recycler view
     */
    final void setupAdapter() {
        FeedAdapter feedAdapter = new FeedAdapter(feedContent.items, introPresenter.getIntroVideo());

        Resources resources = getResources();
        int transparentBarHeight = DeviceUtils.getStatusBarHeight(getActivity());

        // Margin above the first card
        int firstItemSpacing = resources.getDimensionPixelSize(R.dimen.feed_card_first_item_margin);

        // decorator sets proper spacing between cards
        FeedItemDecoration itemDecoration = new FeedItemDecoration(getActivity(),
                0, 0, 0,
                resources.getDimensionPixelSize(R.dimen.feed_card_spacing),
                // extra top space in portrait, plus the first item margin when there is no intro
                isLandscape ? 0 : transparentBarHeight + (feedAdapter.hasIntro() ? 0 : firstItemSpacing));

        // Example: in portrait with a 24 px status bar and a 16 px first-item margin, the last
        // argument is 40 px without an intro and 24 px with one. In landscape it is always 0.
        mRecyclerView.addItemDecoration(itemDecoration);

        // initialize the item view cards
        CardPresenter cardPresenter;
        if (isLandscape) {
            cardPresenter = new TabletCardPresenter(DeviceUtils.getScreenWidth(getActivity()));
        } else {
            cardPresenter = new CardPresenter();
        }
        cardPresenter.setListener(new PresenterListener(this));

        // View types 1, 2 and 3 map to cards, spacers and the intro. isAdItemSelected and
        // setupIntroVideo depend on 3 being introPresenter's type.
        feedAdapter.registerPresenter(1, cardPresenter);
        feedAdapter.registerPresenter(2, new SpacerPresenter());
        feedAdapter.registerPresenter(3, introPresenter);

        mRecyclerView.setAdapter(feedAdapter);
    }

    /**
     * Loads the feed data if the feed is pending and no feed data exists yet;
     * otherwise sets up the adapter with the existing data.
     */
    synchronized final void loadFeedIfNeeded() {
        // The flag is cleared on both branches, so at most one fetch or adapter setup happens per
        // view. onDestroyView sets it back to true. It is called from both onResume and
        // onNetworkChanged.
        if (feedLoadPending) {
            if (feedContent == null) {
                // Show the progress bar while we load the feed
                mProgressBar.setVisibility(View.VISIBLE);
                // Fetch the page of feed content
                videoProvider.getFeedPage(1, "TAG_FEED_REQUEST", feedCallback);
            } else {
                setupAdapter();
            }
            feedLoadPending = false;
        }
    }

    /**
     * Resumes or pauses playback depending on whether this fragment is the current page
     */
    private void updatePlayback() {
        // layoutManager is only set once onCreateView has run, so page events before the first
        // view are ignored.
        if (layoutManager == null) {
            return;
        }

        // The current page resumes playback unless the selected item has view type 3, in which
        // case the selection is re-evaluated instead. Other pages pause.
        if (isCurrentFragment) {
            if (isAdItemSelected()) {
                itemTracker.updateSelection();
            } else {
                videoPlayerPresenter.resumePlayback();
            }
        } else {
            videoPlayerPresenter.pausePlayback();
        }

        itemTracker.setActive(isCurrentFragment);
        scrollController.setActive(isCurrentFragment);
    }

    private boolean isAdItemSelected() {
        int selectedPosition = itemTracker.getSelectedPosition();
        // True only when an item is selected and its view type is 3, the type registered for
        // introPresenter.
        return (selectedPosition != RecyclerView.NO_POSITION)
                && (mRecyclerView.getAdapter().getItemViewType(selectedPosition) == 3);
    }

    /**
     * Updates the player when scrolling has stopped
     */
    @Override
    public void onScrollStateChanged(int state) {
        // hasPageScrolled limits this to the idle state that ends a page swipe, so scrolling
        // inside the list alone does not re-evaluate playback.
        if (state == RecyclerView.SCROLL_STATE_IDLE && hasPageScrolled) {
            hasPageScrolled = false;
            updatePlayback();
        }
    }

    /**
     * Called when a page has been selected
     *
     * @param fragment the selected page
     */
    @Override
    public void onFragmentSelected(Fragment fragment) {
        // Only records the page; playback follows once the swipe settles in onScrollStateChanged.
        isCurrentFragment = fragment == this;
    }

    /**
     * Called when any page is scrolled
     *
     * @param fragment       the fragment being scrolled
     * @param percentVisible the % of page that is being scrolled
     * @param pxVisible      how many pixels the scrolled page is off screen
     */
    @Override
    public void onFragmentScrolled(Fragment fragment, float percentVisible, int pxVisible) {
        // Only the first non-zero scroll event of a swipe is handled. Later ones return until the
        // idle state clears hasPageScrolled.
        if (hasPageScrolled || percentVisible == 0) {
            return;
        }

        hasPageScrolled = true;

        // only handle the scrolling of this page's data
        if (fragment == this) {
            // updatePlayback re-enables it if this page ends up current.
            scrollController.setActive(false);
        }
    }

    @Override
    protected void onNetworkChanged(@Nullable NetworkInfo networkInfo) {
        super.onNetworkChanged(networkInfo);

        // A null NetworkInfo means no active network, so nothing is loaded.
        if (networkInfo != null && networkInfo.isConnected()) {
            // load the feed once connected, if it is still pending
            loadFeedIfNeeded();
        }
    }

    /**
     * Example: with 10 items and item 8 selected, 9 >= 9 is true. With no selection (-1) it is
     * true only when the list has at most one item. canAutoPlay must also hold.
     */
    public boolean isAtEndOfFeed() {
        // the item after the selected one is the last item in the list
        boolean atEndOfList = (itemTracker.getSelectedPosition() + 1)
                >= (mRecyclerView.getAdapter().getItemCount() - 1);

        return atEndOfList && autoPlayHelper.canAutoPlay();
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Callers get null while the fragment is not attached to an activity.
        return isAdded() ? mRecyclerView : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        analytics = Analytics.getInstance(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoPlayerPresenter = new VideoPlayerPresenter(getVideoPlayer());
        videoProvider = VideoProvider.getInstance(getActivity());
        feedCallback = new FeedLoadCallback(this, this);
        scrollController = new ScrollController();
        itemTracker = new VisibilityTracker();
        autoPlayHelper = new AutoPlayHelper(this);
        introPresenter = new IntroPresenter();


        // Initialize the item view types (before initializing item tracker)
        itemViewTypes = new HashSet<Integer>();
        itemViewTypes.add(1);
        itemTracker.setItemViewTypes(itemViewTypes);

        videoPlayerPresenter.setListener(new VideoPlayerListener(this));

        // Keeps this instance across configuration changes, so feedContent, the presenters and the
        // trackers survive rotation while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_feed, container, false);

        ButterKnife.bind(this, root);

        // Must be set before initRecyclerView and setupAdapter read it, and it is recomputed for
        // every new view.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Initialize the intro video
        introPresenter.setEnabled(!isLandscape);

        // Use the player error view as the video surface container
        PlayerErrorView pev = new PlayerErrorView(getActivity());

        videoPlayerPresenter.setSurfaceContainer(pev);

        if (!DeviceInfo.isLollipopOrLater()) {
            DeviceUtils.tintProgressBar(getActivity(), mProgressBar);
        }

        // Must follow ButterKnife.bind, which assigns mRecyclerView.
        initRecyclerView();

        return root;
    }

    @Override
    public void onDestroy() {
        // clear the cached playback positions
        VideoPlayerConfiguration.getInstance().getPositionCache().clear();
        // autoPlayHelper is null from here on, so isAtEndOfFeed must not run after onDestroy.
        autoPlayHelper = null;
        super.onDestroy();

    }

    /**
     * Cancels the request by the same tag loadFeedIfNeeded uses. It also sets feedLoadPending
     * again, so the next onResume either refetches or rebinds the retained feedContent to the new
     * RecyclerView.
     */
    @Override
    public void onDestroyView() {

        // cancel the request to load feed content as we're leaving
        videoProvider.cancel("TAG_FEED_REQUEST");

        // mark that the feed has not been loaded
        feedLoadPending = true;

        scrollController.release();
        itemTracker.release();

        // Free up the surface
        videoPlayerPresenter.setSurfaceContainer((VideoSurfaceContainer) null);

        // detach the auto play helper from the layout manager
        layoutManager.setAutoPlayHelper(null);

        // After this the bound view fields are null, so everything touching them must run above.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        if (getUserVisibleHint()) {

            // During a configuration change playback keeps running unless a type-3 item is
            // selected. The flag stops onResume from calling resumePlayback a second time. Any
            // other pause stops playback.
            if (getActivity().isChangingConfigurations()) {
                resumedFromConfigChange = true;
                if (isAdItemSelected()) {
                    videoPlayerPresenter.pausePlayback();
                }
            } else {
                videoPlayerPresenter.stopPlayback();
            }
            itemTracker.setActive(false);
            scrollController.setActive(false);
        } else {
            videoPlayerPresenter.stopPlayback();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        boolean isVisible = getUserVisibleHint();

        // load feed if we have not loaded
        loadFeedIfNeeded();

        // Only the visible page reactivates tracking and resumes playback.
        if (isVisible) {
            itemTracker.setActive(true);
            scrollController.setActive(true);

            if (resumedFromConfigChange) {
                resumedFromConfigChange = false;
            } else {
                videoPlayerPresenter.resumePlayback();
            }
        }

        // The listener is cleared once per set of needsAdReset, then the flag resets.
        if (needsAdReset) {
            analytics.setAdPlaybackListener((AdPlaybackListener) null);
            needsAdReset = false;
        }
    }

    @Override
    public void onVideoPlaybackError(PlaybackInfo playbackInfo) {
        super.onVideoPlaybackError(playbackInfo);
        handlePlaybackError(itemTracker.getSelectedPosition());
    }

    @Override
    public void onVideoPlaybackStarted(@NonNull PlayerView playerView, @NonNull PlaybackInfo playbackInfo, long playbackPosition) {
        super.onVideoPlaybackStarted(playerView, playbackInfo, playbackPosition);

        // itemTracker is assigned in onCreate; the check skips callbacks that arrive before it.
        if (itemTracker != null) {
            PlaybackTracker playbackTracker = PlaybackTracker.getInstance();
            playbackTracker.setPosition(itemTracker.getSelectedPosition());
            playbackTracker.setPlaybackInfo(playbackInfo);
        }
    }

    @Override
    public void onVideoPlaybackStopped(@Nullable PlaybackInfo playbackInfo, boolean didComplete, long playbackPosition) {
        super.onVideoPlaybackStopped(playbackInfo, didComplete, playbackPosition);

        // A stop while the player is paused is not reported to PlaybackTracker.
        if (!getVideoPlayer().isPaused()) {
            PlaybackTracker.getInstance().trackPlaybackStopped(itemTracker.getSelectedPosition(), playbackPosition);
        }

        if (didComplete) {
            // Finished playback, and if this is a landscape layout, we need to check if we should
            // initiate automatic playback or not.
            boolean isCurrentItem = itemTracker.updateSelection();
            // Auto-play starts only in landscape, when updateSelection returns true, and at the
            // end of the feed.
            if (isLandscape && isCurrentItem) {
                if (isAtEndOfFeed()) {
                    autoPlayHelper.startAutoPlay();
                }
            }
        }
    }

}
