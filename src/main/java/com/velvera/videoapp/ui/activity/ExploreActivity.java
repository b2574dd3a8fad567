/*
 * Sets up the home screen: a ViewPager of explore pages whose start page comes from the launching
 * intent, a toolbar used as the action bar, and one footer VideoController that drives whatever
 * video a feed fragment plays. Fragments report their views through onFragmentViewCreated. Feed
 * fragments then get callbacks that hand their player to the controller, enable it and, in wide
 * mode, fill in the toolbar. Header and footer are registered with the base activity for
 * auto-hiding, and in wide mode they also follow system UI visibility. Keys other than system
 * navigation keys go to the controller.
 */
package com.velvera.videoapp.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.ExploreFragmentPagerAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.model.Brand;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.ui.fragment.BaseFragment;
import com.velvera.videoapp.ui.view.BuzzToolbarWide;
import com.velvera.videoapp.ui.view.ExploreView;
import com.velvera.videoapp.ui.view.VideoController;
import com.velvera.videoapp.util.PromotedTextUtil;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.UIUtils;
import com.velvera.videoapp.util.VideoControllerEventTracker;

/**
 * The launcher screen: a pager with the Trending feed (tab 0) and the Shows grid (tab 1), the
 * feed alone in wide mode, and a footer controller for the video playing in the feed.
 */
public final class ExploreActivity extends BaseActivity implements BaseFragment.Listener {
    private static final String EXTRA_TAB = "ExploreActivity.EXTRA_TAB";

    private Toolbar mToolbar;
    private VideoController mPlaybackController;
    private ViewPager mViewPager;

    /**
     * Opens the screen on the given page index. getIntent builds the same intent for callers that
     * start it themselves.
     */
    public static void start(Context context, int tab) {
        context.startActivity(getIntent(context, tab));
    }

    public static Intent getIntent(Context context, int tab) {
        return new Intent(context, ExploreActivity.class).putExtra(EXTRA_TAB, tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        mToolbar = ButterKnife.findById(this, R.id.toolbar_actionbar);
        mPlaybackController = ButterKnife.findById(this, R.id.explore_player_controls);
        mViewPager = ButterKnife.findById(this, R.id.explore_viewpager);

        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.app_name);

        ExploreFragmentPagerAdapter adapter =
                new ExploreFragmentPagerAdapter(this, getFragmentManager(), isWideMode());
        mViewPager.setAdapter(adapter);
        // A missing extra falls back to page 0. The jump skips the scroll animation and happens
        // before the page listeners are added, so this first page is tracked by the explicit
        // trackScreenView call below, not by onPageSelected.
        int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
        mViewPager.setCurrentItem(tab, false);
        mViewPager.addOnPageChangeListener(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackScreenView(position);
            }
        });
        trackScreenView(tab);

        TabLayout tabLayout = ButterKnife.findById(this, R.id.explore_tabs);
        // The null check covers layouts that have no tab strip; the pager then works by swiping
        // alone.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }

        mPlaybackController.addCallback(new VideoControllerEventTracker(this, "home"));
        mPlaybackController.addCallback(new FooterVideoControllerCallbacks());
        // The controller stays disabled with its progress reset until a feed player reports it is
        // prepared.
        mPlaybackController.setEnabled(false);
        mPlaybackController.resetProgress();
        // In wide mode the toolbar itself is the hideable header, otherwise the explore header
        // view is; wide mode also starts with the footer visible.
        registerHideableHeaderView(isWideMode() ? mToolbar : ButterKnife.findById(this, R.id.explore_header));
        registerHideableFooterView(mPlaybackController);
        if (isWideMode()) {
            setRegisteredFooterVisibility(true);
        }
    }

    private void trackScreenView(int position) {
        // Page 0 is reported as the feed; any other page is reported as the show collection.
        Analytics.getInstance().trackScreenViewForExplore(position == 0
                ? Analytics.TabSelection.FEED : Analytics.TabSelection.SHOW_COLLECTION);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
        if (fragment instanceof ExploreView) {
            // Header auto-hide follows the scrolling of that fragment's RecyclerView.
            enableHeaderAutoHide(((ExploreView) fragment).getRecyclerView());
        }
        // Each feed fragment gets a new callbacks object, but all of them drive the one shared
        // footer controller.
        if (fragment instanceof AbstractFeedFragment) {
            ((AbstractFeedFragment) fragment).setCallbacks(new InternalFeedFragmentCallbacks());
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // In wide mode the toolbar and the footer follow the system UI.
        if (isWideMode()) {
            onHeaderAutoShowOrHide(visible);
            autoShowOrHideFooter(visible, false);
        } else {
            super.onVisibilityChange(visible);
        }
    }

    @Override
    protected FullscreenLevel getFullscreenLevel() {
        return isWideMode() ? FullscreenLevel.IMMERSIVE : FullscreenLevel.HIDE_STATUS_BAR;
    }

    @Override
    protected void onDestroy() {
        // Callbacks are dropped before the base teardown, so none of them fire on a destroyed
        // activity.
        mPlaybackController.clearCallbacks();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_explore, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media and volume keys go to the footer controller.
        if (UIUtils.isSystemNavigationKeyEvent(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        // The controller's answer is returned as is, so a key it does not consume is not passed on
        // to super.
        return mPlaybackController.dispatchKeyEvent(event);
    }

    private class InternalFeedFragmentCallbacks implements AbstractFeedFragment.Callbacks {

        @Override
        public void onPlayerPrepared(ObservablePlayerControl playerControl, Video video) {
            // Attaches the new player first, so enabling and progress updates act on it.
            mPlaybackController.setVideoPlayer(playerControl);
            mPlaybackController.setEnabled(true);
            mPlaybackController.startProgressUpdates();
            if (isWideMode()) {
                updateWideToolbar(video);
                // Once playback is ready in wide mode, the UI is asked to hide after a delay.
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
            }
        }

        @Override
        public void onPlayerPresenterReady(FeedVideoPlayerPresenter presenter) {
            BuzzFeedVideoPlayer player = presenter.getVideoPlayer();
            // Replays onPlayerPrepared for a presenter whose player was already prepared when
            // these callbacks were attached.
            if (presenter.isPlayerPrepared() && player != null && player.getPlayerControl() != null) {
                onPlayerPrepared(player.getPlayerControl(), presenter.getVideo());
            }
        }

        @Override
        public void onPlayerStopped(Video video, boolean ended) {
            // Progress updates stop only when playback is interrupted; after a natural end they
            // are left running.
            if (!ended) {
                mPlaybackController.stopProgressUpdates();
            }
        }

        @Override
        public void onPlayerError(Video video) {
            mPlaybackController.setEnabled(false);
            // Disables the controls and fills the progress to the video's duration, or to 0 when
            // no video is given.
            mPlaybackController.setProgress(video != null ? video.getDuration() : 0);
        }

        private void updateWideToolbar(Video video) {
            // Returns early without a wide toolbar or a video, so narrow layouts and null videos
            // leave the toolbar untouched.
            if (!(mToolbar instanceof BuzzToolbarWide) || video == null) {
                return;
            }
            BuzzToolbarWide toolbar = (BuzzToolbarWide) mToolbar;
            toolbar.setTitle(video.getTitle());
            Brand brand = video.getBrand();
            // Sponsor details show only for a brand with a non-empty name and a video with a
            // non-empty promoted type; otherwise they are hidden.
            boolean promoted = brand != null && !TextUtils.isEmpty(video.getPromotedType())
                    && !TextUtils.isEmpty(brand.name);
            toolbar.setPromotedContentVisibility(promoted);
            if (promoted) {
                toolbar.setSponsorName(PromotedTextUtil.getDisplayString(ExploreActivity.this,
                        video.getPromotedType(), brand.name));
                // Loading with the application context ties the request to the application, not to
                // this activity's lifecycle; the placeholder shows until the icon loads.
                Glide.with(getApplicationContext()).load(brand.imageUrl)
                        .placeholder(R.drawable.placeholder_avatar_drawable)
                        .into(toolbar.getSponsorIconImageView());
            }
        }
    }
}
