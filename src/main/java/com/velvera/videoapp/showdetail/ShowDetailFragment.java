/*
 * Lists a show's videos in a recycler view with inline playback, loads the show detail through
 * VideoProvider, and autoplays onward in landscape. onCreate builds retained controllers;
 * onCreateView binds views and wires the layout manager, visibility tracker and scroll controller;
 * onDestroyView undoes that wiring and sets needsReload. loadShowIfReady is the single loading
 * path, reached from setShowId, onResume and connectivity changes. Playback callbacks report the
 * current position to PlaybackTracker, and a finished video may advance autoplay.
 */
package com.velvera.videoapp.showdetail;

import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.model.PlaybackInfo;
import com.velvera.android.buzzfeedvideoplayer.player.VideoPlayerView;
import com.velvera.android.buzzfeedvideoplayer.ui.view.VideoSurfaceContainer;
import com.velvera.toolkit.util.DeviceInfo;
import com.velvera.video.R;
import com.velvera.videoapp.PlaybackTracker;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.presenter.CardPresenter;
import com.velvera.videoapp.presenter.SpacerPresenter;
import com.velvera.videoapp.presenter.TabletCardPresenter;
import com.velvera.videoapp.presenter.VideoPlayerPresenter;
import com.velvera.videoapp.ui.fragment.VideoFragment;
import com.velvera.videoapp.ui.view.FeedLayoutManager;
import com.velvera.videoapp.ui.view.ItemScrollListener;
import com.velvera.videoapp.ui.view.ItemVisibilityListener;
import com.velvera.videoapp.ui.view.ObservableRecyclerView;
import com.velvera.videoapp.ui.view.PlayerErrorView;
import com.velvera.videoapp.ui.view.ScrollController;
import com.velvera.videoapp.ui.view.VisibilityTracker;
import com.velvera.videoapp.util.DeviceUtils;

import java.util.HashSet;
import java.util.Set;

public final class ShowDetailFragment extends VideoFragment {

    private FeedLayoutManager layoutManager;

    private VideoPlayerPresenter playbackPresenter;

    VisibilityTracker visibilityTracker;

    private AppBarController appBarController;

    private ScrollController scrollListener;

    private AutoPlayController autoPlayController;

    VideoProvider videoProvider;

    private ShowDetailCallback providerCallback;

    /**
     * Set through setShowId; while it is null or empty, no load happens.
     */
    String showId;

    /**
     * Survives view recreation because the instance is retained; when it is non-null,
     * loadShowIfReady rebuilds the adapter from it instead of fetching again.
     */
    ShowDetail showDetail;

    ShowVideosAdapter adapter;

    @Bind(R.id.progressBar) ProgressBar mProgressBar;

    @Bind(R.id.showVideosRecyclerView) ObservableRecyclerView mRecyclerView;

    /**
     * Set when the activity pauses for a configuration change, so the next onResume skips resuming
     * playback once.
     */
    private boolean pendingResume = false;

    /**
     * Recomputed in every onCreateView; it selects the tablet presenter, fixed sizing, item
     * decoration and autoplay advance.
     */
    private boolean isLandscape = false;

    boolean needsReload = true;

    /**
     * Must run after isLandscape is computed and after onCreate has created autoPlayController;
     * the recycler view has a fixed size only in landscape.
     */
    private void setupRecyclerView() {
        layoutManager = new FeedLayoutManager(getActivity());
        layoutManager.setAutoPlayController(autoPlayController);

        mRecyclerView.setHasFixedSize(isLandscape);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ShowItemDecoration(getActivity(), isLandscape));
    }

    private void attachTrackers() {
        // Relies on the layout manager created in setupRecyclerView, so onCreateView calls this
        // afterwards.
        visibilityTracker.attach(mRecyclerView, layoutManager);

        // The playback presenter follows scroll and visibility changes.
        visibilityTracker.addScrollListener((ItemScrollListener) playbackPresenter);
        visibilityTracker.addVisibilityListener((ItemVisibilityListener) playbackPresenter);
    }

    /**
     * Called from setShowId, onResume and connectivity changes. Uses the bound views, so it does
     * nothing while there is no view; onResume loads once the view exists.
     */
    final synchronized void loadShowIfReady() {
        // Load once per view when a show id is set; reuse already loaded data.
        if (needsReload && !TextUtils.isEmpty(showId) && mProgressBar != null) {
            // Without data, shows the progress bar and requests page 1 under the tag that
            // onDestroyView cancels; with retained data, only the adapter is rebuilt.
            if(showDetail == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                videoProvider.getShowDetailPage(showId, 1, "TAG_SHOW_DETAIL_REQUEST", providerCallback);
            }
            else {
                setupAdapter();
            }
            // Cleared as soon as a request is issued, so later calls such as connectivity changes
            // do not start duplicate requests until the view is destroyed.
            needsReload = false;
        }
    }

    /**
     * Requires showDetail and a bound mRecyclerView; cards use view type 2, the same type the
     * visibility tracker follows, and spacers use type 3.
     */
    final void setupAdapter() {
        // Create the adapter
        adapter = new ShowVideosAdapter(showDetail.videos);

        CardPresenter cardPresenter;
        if (isLandscape) {
            // In landscape the card presenter takes the device's column count.
            cardPresenter = new TabletCardPresenter(DeviceUtils.getColumnCount(getActivity()));
        } else {
            cardPresenter = new ShowCardPresenter();
        }

        cardPresenter.setListener(new ShowCardListener(this));

        adapter.addPresenter(2, cardPresenter);
        adapter.addPresenter(3, new SpacerPresenter());
        mRecyclerView.setAdapter(adapter);

        // Hook up the app bar if the activity has one.
        AppBarLayoutEx appBar = (AppBarLayoutEx) getActivity().findViewById(R.id.show_appbar);
        // The app bar is attached only if the activity's layout contains one.
        if (appBar != null) {
            appBarController.attach(this, mRecyclerView, layoutManager, appBar);
        }
    }

    @Override
    protected void onConnectivityChanged(@Nullable NetworkInfo currentNetwork) {
        super.onConnectivityChanged(currentNetwork);

        // Load the show once a connection is available.
        if (currentNetwork != null && currentNetwork.isConnected()) {
            loadShowIfReady();
        }
    }

    public void setShowId(final String showId) {
        this.showId = showId;
        loadShowIfReady();
    }

    /**
     * For example, with 10 items and current position 8, 8 + 1 >= 10 - 1 holds, so this is true if
     * autoplay can also advance.
     */
    public boolean shouldLoadMore() {
        return visibilityTracker.getCurrentPosition() + 1 >= mRecyclerView.getAdapter().getItemCount() - 1
                && autoPlayController.canAdvance();
    }

    public RecyclerView getRecyclerView() {
        // Returns null while the fragment is not added to an activity.
        return isAdded() ? mRecyclerView : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoProvider = VideoProvider.getInstance(getActivity());
        providerCallback = new ShowDetailCallback(this, this);

        // Setup presenters and listeners.
        playbackPresenter = new VideoPlayerPresenter(getVideoPlayer());
        appBarController = new AppBarController();
        scrollListener = new ScrollController();
        autoPlayController = new AutoPlayController(this);

        // Add tracker for video presentation.
        visibilityTracker = new VisibilityTracker();
        // Only view type 2, the video cards, is tracked for visibility.
        Set<Integer> visibilityTypes = new HashSet<>();
        visibilityTypes.add(2);
        visibilityTracker.setTrackedViewTypes(visibilityTypes);

        // Retaining the instance keeps the controllers, the provider and showDetail across
        // rotation while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_show_detail, container, false);
        // Binding must come before anything below that reads mProgressBar or mRecyclerView.
        ButterKnife.bind(this, view);

        isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        final PlayerErrorView errorView = new PlayerErrorView(getActivity());
        playbackPresenter.setContainer(errorView);

        // The progress bar is tinted by hand only on devices that lack tinting support.
        if (!DeviceInfo.supportsTinting()) {
            DeviceUtils.tintProgressBar(getActivity(), mProgressBar);
        }

        setupRecyclerView();
        attachTrackers();

        // Attached last, once the recycler view and visibility tracker are ready.
        scrollListener.attach(this, mRecyclerView, visibilityTracker);

        return view;
    }

    @Override
    public void onDestroy() {
        providerCallback = null;
        autoPlayController = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Reload the show when the view is created again.
        needsReload = true;

        // Clean up pending work
        videoProvider.cancel("TAG_SHOW_DETAIL_REQUEST");

        // Clean things up.
        appBarController.detach();
        scrollListener.detach();
        visibilityTracker.detach();
        playbackPresenter.setContainer((VideoSurfaceContainer) null);
        layoutManager.setAutoPlayController(null);

        // Unbinding sets mProgressBar to null, so loadShowIfReady does nothing until the next
        // onCreateView binds again.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Keep playback across configuration changes (e.g. rotation); otherwise pause it.
        if (getActivity().isChangingConfigurations()) {
            pendingResume = true;
        } else {
            playbackPresenter.pause();
        }
        // Both trackers stay disabled while paused and are enabled again in onResume.
        visibilityTracker.setEnabled(false);
        scrollListener.setEnabled(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // needsReload was set in onDestroyView, so a recreated view reloads here, reusing
        // showDetail if it is present.
        loadShowIfReady();

        visibilityTracker.setEnabled(true);
        scrollListener.setEnabled(true);
        // pendingResume is used once: playback kept across a configuration change is not resumed a
        // second time.
        if (pendingResume) {
            pendingResume = false;
        } else {
            playbackPresenter.resume();
        }
    }

    @Override
    public void onVideoPlaybackError(final PlaybackInfo playbackInfo) {
        super.onVideoPlaybackError(playbackInfo);

        // The error is handled at the position the visibility tracker treats as current.
        handlePlaybackError(visibilityTracker.getCurrentPosition());
    }

    @Override
    public void onVideoPlaybackStarted(@NonNull final VideoPlayerView playerView,
            @NonNull final PlaybackInfo playbackInfo, final long startPosition) {
        super.onVideoPlaybackStarted(playerView, playbackInfo, startPosition);

        // Position and playback info go to the shared tracker only while a visibility tracker
        // exists.
        if (visibilityTracker != null) {
            PlaybackTracker playbackTracker = PlaybackTracker.getInstance();

            // Report the position of the video that has just started to play.
            playbackTracker.setPosition(visibilityTracker.getCurrentPosition());

            // Pass the playback info on to the tracker.
            playbackTracker.setPlaybackInfo(playbackInfo);
        }
    }

    @Override
    public void onVideoPlaybackStopped(@Nullable final PlaybackInfo playbackInfo,
            final boolean playbackFinished, final long position) {
        super.onVideoPlaybackStopped(playbackInfo, playbackFinished, position);

        PlaybackTracker tracker;

        // Update our playback tracker.
        if (!getVideoPlayer().isPaused()) {
            tracker = PlaybackTracker.getInstance();
            tracker.trackStop(visibilityTracker.getCurrentPosition(), position);
        }

        // When a video has finished, see whether to move on to the next one.
        if (playbackFinished) {
            final boolean nextVideoVisible = visibilityTracker.isNextItemVisible();

            // Only continue in landscape, when the next item is visible and the end of the list is near.
            if (isLandscape && nextVideoVisible && shouldLoadMore()) {
                autoPlayController.advance();
            }
        }
    }
}
