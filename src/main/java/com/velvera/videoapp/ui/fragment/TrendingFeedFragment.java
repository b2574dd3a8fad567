/*
 * Runs the trending video feed as one page of a pager, starting or stopping video playback as the
 * user swipes to or away from it. The page callbacks work as a small state machine. A non-zero
 * scroll offset marks a selection as pending, onPageSelected records whether this page won, and
 * the idle scroll state then runs onFragmentSelected once. That method updates the auto-focus and
 * immersive controllers and either resumes playback, scrolls past a focused sponsor banner, or
 * stops playback. The feed adapter is built with video, end-card and sponsor-banner presenters,
 * and the banner may take auto-focus once per sponsor intro video.
 */
package com.velvera.videoapp.ui.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.FeedAdapter;
import com.velvera.videoapp.adapter.PresenterAdapter;
import com.velvera.videoapp.animation.RippleAnimationHelper;
import com.velvera.videoapp.data.FeedModel;
import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.presenter.FeedEndCardPresenter;
import com.velvera.videoapp.presenter.FeedVideoPresenter;
import com.velvera.videoapp.presenter.FeedVideoPresenterLandscape;
import com.velvera.videoapp.presenter.SponsorBannerPresenter;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.OnPageChangeListener;
import com.velvera.videoapp.util.SpacesItemDecoration;
import com.velvera.videoapp.util.UIUtils;

public class TrendingFeedFragment extends AbstractFeedFragment<FeedModel> implements OnPageChangeListener<Fragment> {

    // Dependencies
    private SponsorBannerPresenter mSponsorBannerPresenter;
    /**
     * Bound in onActivityCreated. It plays the reverse ripple on resume after a show avatar tap.
     */
    private RippleAnimationHelper mRippleAnimationHelper;

    // Animation-related state
    private boolean mShouldAnimateEnterTransition = false;

    // FeedFragment visibility/state tracking
    protected boolean mPendingOnFragmentSelected = false;
    /**
     * Set from the user-visible hint on resume and from onPageSelected. onFragmentSelected reads
     * it.
     */
    protected boolean mIsCurrentFragmentSelected = false;

    public static TrendingFeedFragment newInstance() { return new TrendingFeedFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the auto-focus controller used below exists by the time
        // it is configured.
        super.onCreate(savedInstanceState);

        // Allow video cards to take focus
        mAutoFocusController.addViewTypeAsFocusable(FeedAdapter.CardType.PLAYLIST);

        // Setup Dependencies
        mSponsorBannerPresenter = new SponsorBannerPresenter();
        // The banner gives up focus after its first focus, so later scrolling passes over it.
        mSponsorBannerPresenter.setSponsoredContentCallbacks(new SponsorBannerPresenter.Callbacks() {
            @Override
            public void onSponsorBannerFocused() {
                // Stop the sponsor banner from taking focus again
                mAutoFocusController.removeViewTypeAsFocusable(FeedAdapter.CardType.BANNER);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the Activity, so it is bound here rather than in onCreate.
        mRippleAnimationHelper = RippleAnimationHelper.bind(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handle the case where a sponsored video is playing and the user triggers a configuration change
        if (getActivity().isChangingConfigurations() && isSponsorBannerFocused()) {
            // Stops sponsored playback when the pause comes from a configuration change such as
            // rotation and the banner holds focus.
            mVideoPlayerPresenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up the selected state from the visible hint, because no page callbacks may have
        // arrived before the first resume.
        mIsCurrentFragmentSelected = getUserVisibleHint();

        // Set only by an avatar tap on Lollipop or later. It is cleared after use, so the ripple
        // plays once per tap.
        if (mShouldAnimateEnterTransition) {
            mRippleAnimationHelper.startReverseRipple(null);
            mShouldAnimateEnterTransition = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onPageScrolled(Fragment fragment, float positionOffset, int positionOffsetPixels) {
        // Once the pager starts moving, handle selection when scrolling settles
        if (!mPendingOnFragmentSelected && positionOffset != 0f) {
            // Marks a selection as pending only on the first non-zero offset of a swipe. Later
            // scroll events are ignored until the pager settles.
            mPendingOnFragmentSelected = true;
            // Only the page being scrolled reveals the system controls.
            if (fragment == this) {
                // Reveal the system controls
                mImmersiveModeController.onVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // Every page in the pager gets this call, and each one records whether it is the winner.
        mIsCurrentFragmentSelected = (fragment == this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // For example, a swipe reports offsets such as 0.3, then onPageSelected, then IDLE. The
        // selection handling runs exactly once, at IDLE.
        if (state == ViewPager.SCROLL_STATE_IDLE && mPendingOnFragmentSelected) {
            mPendingOnFragmentSelected = false;
            onFragmentSelected();
        }
    }

    protected void onFragmentSelected() {
        // Only modify immersive mode or autoscrolling if manager is already setup
        if (mLayoutManager != null) {
            // Both controllers are updated only once the layout manager exists, that is after the
            // RecyclerView has been set up.
            mAutoFocusController.onVisibilityChanged(mIsCurrentFragmentSelected);
            mImmersiveModeController.onVisibilityChanged(mIsCurrentFragmentSelected);
        }

        if (mIsCurrentFragmentSelected) {
            // A focused sponsor banner is scrolled past instead of resuming the feed video.
            if (isSponsorBannerFocused()) {
                mAutoFocusController.smoothScrollToNextPosition();
            } else {
                mVideoPlayerPresenter.resume();
            }
        } else {
            // Pages that are not selected always stop playback.
            mVideoPlayerPresenter.stop();
        }
    }

    @Override
    protected void onSetupRecyclerView(RecyclerView recyclerView) {
        super.onSetupRecyclerView(recyclerView);

        // Enable Sponsored Content events
        mAutoFocusController.addOnFocusChangeListener(mSponsorBannerPresenter);
    }

    @Override
    protected FeedModel onCreateFeedModel() {
        // The feed data model is created with the Activity.
        return new FeedModel(getActivity());
    }

    @Override
    protected PresenterAdapter onCreateFeedAdapter() {
        // Configure the Sponsor Banner Presenter
        configureSponsorBannerPresenter();

        // Initialize Dependencies
        FeedAdapter feedAdapter = new FeedAdapter(mFeedModel.getFeedPages(), mSponsorBannerPresenter.shouldShowBanner());

        Resources resources = getResources();
        // Pixels kept clear at the top for the immersive-mode header.
        final int feedDefaultHeaderClearance = UIUtils.getImmersiveModeHeaderClearance(getActivity());
        final int feedTopBorderSpacing = resources.getDimensionPixelSize(R.dimen.feed_card_first_item_margin) ;

        // The last argument is the top spacing. In wide mode it is 0. Otherwise it is the header
        // clearance plus the first-item margin, and the margin is dropped when the banner is
        // enabled. For example, a clearance of 80 and a margin of 16 give 96 without the banner
        // and 80 with it.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(
                getActivity(),
                0,
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.feed_card_spacing),
                (mIsWideMode ? 0 : feedDefaultHeaderClearance + (feedAdapter.isSponsorBannerEnabled() ? 0 : feedTopBorderSpacing))
        ));

        FeedVideoPresenter feedVideoPresenter;
        // In landscape the video presenter is given the display's aspect ratio.
        if (mIsWideMode) {
            feedVideoPresenter = new FeedVideoPresenterLandscape(UIUtils.getDisplayAspectRatio(getActivity()));
        } else {
            feedVideoPresenter = new FeedVideoPresenter();
        }

        feedVideoPresenter.setCallbacks(new InternalFeedCardOnClickListener());
        feedAdapter.addViewTypePresenter(FeedAdapter.CardType.PLAYLIST, feedVideoPresenter);
        feedAdapter.addViewTypePresenter(FeedAdapter.CardType.END, new FeedEndCardPresenter());
        // Both the playlist and the banner view types are registered here, so the focus
        // controller's focusable types have presenters.
        feedAdapter.addViewTypePresenter(FeedAdapter.CardType.BANNER, mSponsorBannerPresenter);

        return feedAdapter;
    }

    private void configureSponsorBannerPresenter() {
        // Content is only shown outside of wide mode
        mSponsorBannerPresenter.setContentVisibility(!mIsWideMode);

        // If the sponsor intro video has not been tracked yet, let the sponsor banner take focus
        if (!mIsWideMode && !mSponsorBannerPresenter.isSponsorVideoTracked()) {
            // The banner can take focus only in portrait and only until its sponsor video has been
            // tracked.
            mAutoFocusController.addViewTypeAsFocusable(FeedAdapter.CardType.BANNER);
        }
        // Track any Sponsored Content intro video that is intended to autoplay
        FeedPage introPage = mFeedModel.getFeedPages().get(0);
        // Reads the first feed page, so the model must hold at least one page before the adapter
        // is created.
        mSponsorBannerPresenter.trackSponsorIntroVideo(introPage.introVideo);
    }

    private boolean isSponsorBannerFocused() {
        int focusedPosition = mAutoFocusController.getCurrentFocusPosition();
        // The NO_POSITION check comes first, so getItemViewType is only asked about a real
        // position.
        return (focusedPosition != RecyclerView.NO_POSITION && mRecyclerView.getAdapter().getItemViewType(focusedPosition) == FeedAdapter.CardType.BANNER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disable Sponsored Content events
        mAutoFocusController.removeOnFocusChangeListener(mSponsorBannerPresenter);
    }

    /* Private helper classes */

    private class InternalFeedCardOnClickListener extends FeedCardOnClickListener {

        @Override
        public void onShowAvatarClicked(BaseViewHolder viewHolder) {
            // The base click handling runs first, then the position of the ripple is recorded.
            super.onShowAvatarClicked(viewHolder);
            // Begin clear reveal Animation
            View iconView = viewHolder.itemView.findViewById(R.id.showAvatarImageView);
            // The reverse ripple is set up only on Lollipop or later. Earlier versions skip the
            // enter animation.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mRippleAnimationHelper.setRippleCenter(iconView);
                mShouldAnimateEnterTransition = true;
            }
        }
    }
}
