/*
 * Runs the detail screen for one show. The static launch helpers pack the show, and optionally a
 * reveal origin, into an Intent through ShowPersister. onCreate binds the views and sets up the
 * toolbar and the footer VideoController. onPostCreate restores the show, fills the header and
 * attaches or reuses the feed fragment. isWideMode picks one of two behaviours: narrow mode gets a
 * back arrow, header text and images, a subscribe menu and a circular reveal, while wide mode
 * hides the header and footer along with the system UI. Fragment player events arrive through
 * InternalShowDetailFragmentCallbacks, which drives the footer controller.
 */
package com.velvera.videoapp.showdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.model.Brand;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.activity.BaseActivity;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.ui.view.BuzzToolbarWide;
import com.velvera.toolkit.ui.toolbar.SmoothCollapsingToolbarLayout;
import com.velvera.videoapp.ui.view.SnackbarFactory;
import com.velvera.videoapp.ui.view.VideoController;
import com.velvera.videoapp.util.GlideBlurTransformation;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.PromotedTextUtil;
import com.velvera.videoapp.util.PushNotificationUtils;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.UIUtils;
import com.velvera.videoapp.util.VideoControllerEventTracker;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * An Activity for a Show's feed. This activity is responsible for the top
 * show info section of the user interface; {@link ShowDetailFeedFragment} handles displaying the
 * playlist.
 */
public final class ShowDetailActivity extends BaseActivity {
    /**
     * Restored from the launch Intent in onPostCreate. If the extras are missing or hold no show
     * it stays null, and onPostCreate returns before any header text or fragment is set up.
     */
    private Show mSelectedShow;
    /**
     * These three image views are looked up with findById in onCreate and may be absent from the
     * current layout, so each use below checks for null first.
     */
    @Nullable private ImageView mShowAvatarImageView;
    @Nullable private ImageView mShowCoverImageView;
    @Nullable private ImageView mSponsorIconImageView;

    /**
     * Assigned only when the options menu is inflated, which happens in narrow mode only;
     * SubscribeClickListener writes its new state to it after each click.
     */
    private SubscribeActionView mSubscribeActionView;
    @Bind(R.id.toolbar_actionbar) Toolbar   mToolbar;
    @Bind(R.id.show_player_controls) VideoController mPlaybackController;

    private ShowDetailFeedFragment  mShowDetailFeedFragment;
    /**
     * The same tag is used to add the fragment and to look it up, so after the activity is
     * recreated the FragmentManager's restored instance is reused instead of a second one being
     * added.
     */
    private static final String     TAG_SHOW_DETAIL_FRAGMENT = "TAG_SHOW_DETAIL_FRAGMENT";

    public ShowDetailActivity() {

    }

    /**
     * Passes no reveal coordinates, unlike startWithAnimation.
     */
    public static void start(final Context context, final Show show) {
        Intent intent = ShowPersister.save(context, ShowDetailActivity.class, show);
        context.startActivity(intent);
    }

    public static void start(final Context context, final Show show, final boolean shouldScrollToVideos) {
        Intent intent = ShowPersister.save(context, ShowDetailActivity.class, show, shouldScrollToVideos);
        context.startActivity(intent);
    }

    /**
     * Builds the same Intent as the three-argument start but returns it without launching it.
     */
    public static Intent getIntent(final Context context, final Show show, final boolean shouldScrollToVideos) {
        return ShowPersister.save(context, ShowDetailActivity.class, show, shouldScrollToVideos);
    }

    /**
     * The reveal origin is the card's centre in screen coordinates; for example, a 300x200 card at
     * (100, 400) gives (250, 500).
     */
    public static void startWithAnimation(final Context context, View cardView, Show show) {
        int[] cardCoordinate = new int[2];
        cardView.getLocationOnScreen(cardCoordinate);

        // reveal animation starts from the center of the source view
        int showAvatarLocationInCardX = cardCoordinate[0] + cardView.getWidth() / 2;
        int showAvatarLocationInCardY = cardCoordinate[1] + cardView.getHeight() / 2;
        Intent intent = ShowPersister.save(context,
                ShowDetailActivity.class,
                show,
                false, // shouldScrollToVideos
                showAvatarLocationInCardX,
                showAvatarLocationInCardY);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);
        // Must come after setContentView so the @Bind ids resolve in the inflated layout; mToolbar
        // and mPlaybackController are used right after this.
        ButterKnife.bind(this);

        // findById returns null when the id is not in the layout, which is why these fields are
        // nullable.
        mShowCoverImageView = ButterKnife.findById(this, R.id.show_cover);
        mShowAvatarImageView = ButterKnife.findById(this, R.id.show_info_avatar);
        mSponsorIconImageView = ButterKnife.findById(this, R.id.show_sponsor_info_icon);

        setSupportActionBar(mToolbar);

        // The controller starts disabled with its progress reset; it is enabled only from the
        // fragment callbacks once a player is prepared.
        configurePlaybackController();

        if (!isWideMode()) {
            // With a transparent window background, whatever lies behind stays visible outside the
            // circle while the reveal in startAnimations grows the content from its origin.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserStepLogger.logClickEvent(v);
                    onBackPressed();
                    Analytics.getInstance().trackActionNavigationToolbarBackPressed();
                }
            });

            final View rootView = ButterKnife.findById(this, R.id.show_root_container);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the collapsed
                    // height is set once, after the toolbar has a measured height rather than 0.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ShowDetailActivity.this.onGlobalLayout();
                }
            });
        } else {
            // In wide mode the toolbar is a hideable header driven by onVisibilityChange instead
            // of carrying a back arrow; onDestroy unregisters it under the same condition.
            registerHideableHeaderView(mToolbar);
        }

        // The footer is registered in both modes and is always unregistered in onDestroy.
        registerHideableFooterView(mPlaybackController);

        // disable activity enter animation
        overridePendingTransition(0, 0);
    }

    private void configurePlaybackController() {
        VideoControllerEventTracker videoControllerEventTracker = new VideoControllerEventTracker(
                this, "shows");
        // The two callbacks added here are an event tracker tagged "shows" and the footer
        // callbacks; clearCallbacks in onDestroy removes them.
        mPlaybackController.addCallback(videoControllerEventTracker);
        mPlaybackController.addCallback(new FooterVideoControllerCallbacks());
        mPlaybackController.setEnabled(false);
        mPlaybackController.resetProgress();
    }

    /**
     * The collapsed height is the toolbar height plus the status bar height; for example, a 168px
     * toolbar and a 72px status bar give 240px.
     */
    private void onGlobalLayout() {
        SmoothCollapsingToolbarLayout collapsingToolbarLayout =
                ButterKnife.findById(this, R.id.show_toolbarlayout);
        if (collapsingToolbarLayout != null) {
            int height = mToolbar.getHeight();
            height += UIUtils.getStatusBarHeight(this);
            collapsingToolbarLayout.setCollapsedHeight(height);
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // In wide mode the header and footer follow the visibility change together; otherwise the
        // base class decides.
        if (isWideMode()) {
            onHeaderAutoShowOrHide(visible);
            autoShowOrHideFooter(visible, false);
        } else {
            super.onVisibilityChange(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // clear system ui flags on resume
        requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
        // Every resume first shows the system UI, and wide mode then schedules hiding it again, so
        // the bars appear briefly before going immersive.
        if (isWideMode()) {
            requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The show and the fragment are handled here rather than in onCreate, so a fragment
        // restored by the FragmentManager already exists for findFragmentByTag below.
        super.onPostCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSelectedShow = ShowPersister.restore(extras);
        }

        // With no show there is no header text, no feed fragment and no fragment callbacks, so the
        // footer controller stays disabled.
        if (mSelectedShow == null) {
            Timber.e("Show was null. Can't continue");
            return;
        }

        onShowInfoLoaded();

        // reuse the fragment restored by the fragment manager, if any
        mShowDetailFeedFragment = (ShowDetailFeedFragment) getFragmentManager().findFragmentByTag(TAG_SHOW_DETAIL_FRAGMENT);
        if (mShowDetailFeedFragment == null) {
            mShowDetailFeedFragment = ShowDetailFeedFragment.newInstance(mSelectedShow);
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_content, mShowDetailFeedFragment, TAG_SHOW_DETAIL_FRAGMENT)
                    .commit();
            // Runs the commit now rather than on a later message-loop pass, so the fragment is
            // added before setCallbacks and getRecyclerView are called on it below.
            getFragmentManager().executePendingTransactions();
        }

        // Callbacks are set on both new and reused fragments, because a restored fragment does not
        // keep the previous activity's callbacks; onDestroy clears them.
        mShowDetailFeedFragment.setCallbacks(new InternalShowDetailFragmentCallbacks());

        // start animation show transition when Activity started
        if (!isWideMode() && savedInstanceState == null) {
           // The reveal runs only on a fresh launch; a recreated activity with saved state skips
           // it.
           setupAnimations();
        }

        if (isWideMode()) {
            setRegisteredFooterVisibility(true);
        } else {
            // The recycler may not exist yet, and header auto-hide is attached only when it does.
            if (mShowDetailFeedFragment.getRecyclerView() != null) {
                enableHeaderAutoHide(mShowDetailFeedFragment.getRecyclerView());
            }
        }
    }

    @Override
    protected FullscreenLevel getFullscreenLevel() {
        // Wide mode uses immersive fullscreen, matching the delayed UI hiding requested in
        // onResume and onPlayerPrepared.
        return isWideMode() ? FullscreenLevel.IMMERSIVE : FullscreenLevel.HIDE_STATUS_BAR;
    }

    private void setupAnimations() {
        final View view = ButterKnife.findById(this, R.id.show_root_container);
        final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself and returns true, so the animation starts once, just
                // before the first frame, with views measured, and that frame is still drawn.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                startAnimations();
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    /**
     * The reveal is added only when the extras carry an origin and the API level is at least
     * Lollipop, where createCircularReveal exists; otherwise the set is empty and start finishes
     * at once.
     */
    private void startAnimations() {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null
                && ShowPersister.hasTransitionAnimation(extras)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = ShowPersister.restoreTransitionAnimationX(extras);
            int y = ShowPersister.restoreTransitionAnimationY(extras);
            Point point = UIUtils.getScreenSize(this);
            // The end radius is the larger screen side; on a 1080x1920 screen the circle grows
            // from 0 to 1920px over 600ms.
            int radius = Math.max(point.x, point.y);
            Animator revealAnimation = ViewAnimationUtils.createCircularReveal(
                    container,
                    x,
                    y,
                    0,
                    radius);
            revealAnimation.setDuration(2 * 300L);
            animators.add(revealAnimation);
        }

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private void onShowInfoLoaded() {
        // A null or empty title becomes "", so both the toolbar and the header title get a
        // non-null string.
        final String title = TextUtils.isEmpty(mSelectedShow.getTitle())? "" : mSelectedShow.getTitle();
        mToolbar.setTitle(title);

        // Only narrow mode fills the header views; wide mode shows just the toolbar title here.
        if (!isWideMode()) {
            TextView titleView = ButterKnife.findById(this, R.id.show_title);
            if (titleView != null) {
                titleView.setText(title);
            }

            TextView showDescriptionView = ButterKnife.findById(this, R.id.show_description);
            if (showDescriptionView != null) {
                String description = mSelectedShow.getDescription();
                boolean hasDescription = !TextUtils.isEmpty(description);
                description = hasDescription ? description : "";
                showDescriptionView.setText(description);

                // An empty description is hidden with GONE, so it takes no space in the header.
                int visible = hasDescription ? View.VISIBLE : View.GONE;
                showDescriptionView.setVisibility(visible);
            }

            String coverImageUrl = mSelectedShow.getCoverPhotoUrl();
            if (mShowCoverImageView != null && !TextUtils.isEmpty(coverImageUrl)) {
                // The cover image is blurred twice by two blur transformations applied in
                // sequence.
                Glide.with(this)
                        .load(mSelectedShow.getCoverPhotoUrl())
                        .bitmapTransform(new GlideBlurTransformation(this), new GlideBlurTransformation(this))
                        .into(mShowCoverImageView);
            }

            String avatarImageUrl = mSelectedShow.getAvatarImageUrl();
            if (mShowAvatarImageView != null && !TextUtils.isEmpty(avatarImageUrl)) {
                // The avatar is made visible only when there is a URL; otherwise it keeps its
                // layout visibility.
                mShowAvatarImageView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(mSelectedShow.getAvatarImageUrl())
                        .placeholder(R.drawable.placeholder_avatar_drawable)
                        .centerCrop()
                        .into(mShowAvatarImageView);
            }

            if (!isWideMode()) {
                setupPromotedShowHeaderInfo();
            }
        }
    }

    private void setupPromotedShowHeaderInfo() {
        ViewGroup sponsorContainer = ButterKnife.findById(this, R.id.show_sponsor_info_container);
        TextView sponsorInfoTitle = ButterKnife.findById(this, R.id.show_sponsor_info_title);
        // The sponsor block is shown only when the show has a brand and a non-empty promoted type;
        // a null brand name is still passed to the display-string helper.
        if (sponsorContainer != null && sponsorInfoTitle != null) {
            String promotedType = mSelectedShow.getPromotedType();
            Brand brand = mSelectedShow.getBrand();
            String sponsorName = brand != null ? brand.name : null;
            if (brand != null && !TextUtils.isEmpty(promotedType)) {
                String promotedContent = PromotedTextUtil.getDisplayString(this,
                        promotedType,
                        sponsorName);
                sponsorInfoTitle.setText(promotedContent);

                if (mSponsorIconImageView != null) {
                    String imageUrl = brand.imageUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Glide is given the application context here, so this load follows the
                        // application's lifecycle rather than the activity's, and onDestroy does
                        // not clear this view.
                        Glide.with(getApplicationContext())
                                .load(imageUrl)
                                .placeholder(R.drawable.placeholder_loading_drawable)
                                .into(mSponsorIconImageView);
                    } else {
                        // With no brand image URL the icon shows the loading placeholder but is
                        // still made visible.
                        mSponsorIconImageView.setImageResource(R.drawable.placeholder_loading_drawable);
                    }
                    mSponsorIconImageView.setVisibility(View.VISIBLE);
                }
                sponsorContainer.setVisibility(View.VISIBLE);
            } else {
                // The title text is cleared and the container collapsed, so no old sponsor text
                // remains.
                sponsorInfoTitle.setText("");
                sponsorContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the fragment callbacks first stops player events from reaching this activity
        // while it is torn down.
        if (mShowDetailFeedFragment != null) {
            mShowDetailFeedFragment.setCallbacks(null);
        }

        if (mShowCoverImageView != null) {
            Glide.clear(mShowCoverImageView);
        }
        if (mShowAvatarImageView != null) {
            Glide.clear(mShowAvatarImageView);
        }

        // These steps use the bound fields, so they must run before ButterKnife.unbind sets them
        // to null.
        mPlaybackController.clearCallbacks();

        if (isWideMode()) {
            // The header is unregistered only in wide mode, matching its registration in onCreate.
            unregisterHideableHeaderView(mToolbar);
        }
        unregisterHideableFooterView(mPlaybackController);

        ButterKnife.unbind(this);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In wide mode no menu is inflated and false is returned, so no options menu is shown and
        // mSubscribeActionView stays null.
        boolean show = !isWideMode();
        if (show) {
            getMenuInflater().inflate(R.menu.menu_show, menu);
            setupSubscriptionActionView(menu);
        }
        return show;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // System navigation keys keep the default handling; every other key goes to the playback
        // controller, whose return value reports whether it was consumed.
        if (UIUtils.isSystemNavigationKeyEvent(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        return mPlaybackController.dispatchKeyEvent(event);
    }

    private void setupSubscriptionActionView(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_notifications);
        // The menu item must exist in menu_show with a SubscribeActionView as its action view, or
        // this lookup or cast fails.
        mSubscribeActionView = (SubscribeActionView) item.getActionView();
        mSubscribeActionView.setOnClickListener(new SubscribeClickListener());

        boolean isSubscribed = PushNotificationUtils.isSubscribed(mSelectedShow);
        // The initial icon state comes from the stored subscription of the selected show.
        mSubscribeActionView.updateView(isSubscribed);
    }

    private class  SubscribeClickListener implements View.OnClickListener {

        /**
         * The preference key is the listener's simple class name followed by
         * ".KEY_INTRO_DIALOG_SHOWN".
         */
        private final String KEY_SUBSCRIBE_DIALOG_SHOWN = SubscribeClickListener.class.getSimpleName()
                + ".KEY_INTRO_DIALOG_SHOWN";
        /**
         * Read once from preferences when the listener is built and cleared after the first
         * dialog, so the dialog is shown at most once per listener.
         */
        private boolean mNeedShowSubscribeDialog;

        public SubscribeClickListener() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            mNeedShowSubscribeDialog = !preferences.getBoolean(KEY_SUBSCRIBE_DIALOG_SHOWN, false);
        }

        @Override
        public void onClick(@NonNull View view) {
            UserStepLogger.logClickEvent(view);

            // Each click toggles the subscription: a subscribed show is unsubscribed with a
            // snackbar, and an unsubscribed show is subscribed and gets the dialog on the first
            // subscribe or a snackbar after that.
            boolean isSubscribed = PushNotificationUtils.isSubscribed(mSelectedShow);
            boolean subscribe = true;
            if (isSubscribed) {
                subscribe = false;
                PushNotificationUtils.unsubscribe(mSelectedShow);

                // show unsubscribe message only, the subscription dialog should only shown once.
                SnackbarFactory.make(view, R.string.snackbar_unsubscribe_message, Snackbar.LENGTH_LONG).show();
                PrefUtils.setAllShowNotificationSwitch(view.getContext(), false);
            } else {
                PushNotificationUtils.subscribe(mSelectedShow);
                if (mNeedShowSubscribeDialog) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    // The flag is stored and cleared in memory before the dialog is shown, so
                    // later subscribes, in this listener or a new one, get the snackbar instead.
                    editor.putBoolean(KEY_SUBSCRIBE_DIALOG_SHOWN, true)
                            .apply();
                    mNeedShowSubscribeDialog = false;

                    SubscriptionDialogFragment dialogFragment = SubscriptionDialogFragment.newInstance(mSelectedShow.getTitle());
                    dialogFragment.show(getFragmentManager(), SubscriptionDialogFragment.TAG);
                } else {
                    SnackbarFactory.make(view, R.string.snackbar_subscribe_message, Snackbar.LENGTH_LONG).show();
                }
            }
            // The icon is updated from the locally computed state rather than by re-reading the
            // subscription.
            mSubscribeActionView.updateView(subscribe);
        }
    }

    private class InternalShowDetailFragmentCallbacks implements AbstractFeedFragment.Callbacks {

        @Override
        public void onPlayerPrepared(ObservablePlayerControl playerControl, Video video) {
            // The null check covers the field after ButterKnife.unbind has cleared it.
            if (mPlaybackController != null) {
                mPlaybackController.setVideoPlayer(playerControl);
                ensurePlaybackControllerEnabled();
            }

            // In wide mode the toolbar shows the prepared video, and the system UI is scheduled to
            // hide again.
            if (isWideMode()) {
                updateLandscapeToolbar(video);
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
            }
        }

        private void updateLandscapeToolbar(Video video) {
            // Only the wide toolbar subclass is updated; with any other toolbar this method does
            // nothing.
            if (mToolbar instanceof BuzzToolbarWide) {
                final BuzzToolbarWide toolbarWide = (BuzzToolbarWide) mToolbar;
                toolbarWide.setTitle(video.getTitle());
                toolbarWide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the wide toolbar toggles the system UI and, through
                        // onVisibilityChange, the header and footer.
                        UserStepLogger.logClickEvent(v);
                        requestSystemUiAction(SystemUiActionListener.SystemUiAction.TOGGLE_UI);
                    }
                });

                Brand brand = video.getBrand();
                String type = video.getPromotedType();
                String brandOrSponsorName = brand != null ? brand.name : null;
                // Promoted text needs both a non-empty type and a non-empty brand name, which is
                // stricter than the narrow header, where a non-null brand is enough.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(brandOrSponsorName)) {
                    String promotedContent = PromotedTextUtil.getDisplayString(ShowDetailActivity.this,
                            type,
                            brandOrSponsorName);
                    toolbarWide.setSponsorName(promotedContent);
                    String brandIconImageUrl = brand.imageUrl;
                    if (!TextUtils.isEmpty(brandIconImageUrl) && mSponsorIconImageView != null) {
                        Glide.with(getApplicationContext())
                                .load(brandIconImageUrl)
                                .placeholder(R.drawable.placeholder_avatar_drawable)
                                .into(mSponsorIconImageView);
                    }
                    toolbarWide.setPromotedContentVisibility(true);
                } else {
                    // Without promoted content the sponsor name is cleared, the icon is reset to
                    // the avatar placeholder and the promoted area is hidden.
                    toolbarWide.setSponsorName("");
                    if (mSponsorIconImageView != null) {
                        mSponsorIconImageView.setImageResource(R.drawable.placeholder_avatar_drawable);
                    }
                    toolbarWide.setPromotedContentVisibility(false);
                }
            }
        }

        @Override
        public void onPlayerPresenterReady(FeedVideoPlayerPresenter presenter) {
            BuzzFeedVideoPlayer player = presenter.getVideoPlayer();
            // Nothing is bound until the presenter has a player with a control to drive.
            if (player == null || player.getPlayerControl() == null) {
                return;
            }

            updateLandscapeToolbar(presenter.getVideo());
            if (mPlaybackController != null) {
                // The controller is bound to the presenter's current player; it is enabled if that
                // player is already prepared and otherwise disabled with the video's duration as
                // its progress.
                mPlaybackController.setVideoPlayer(player.getPlayerControl());

                if (presenter.isPlayerPrepared()) {
                    ensurePlaybackControllerEnabled();
                } else {
                    ensurePlaybackControllerDisabled(presenter.getVideo());
                }
            }
        }

        @Override
        public void onPlayerStopped(Video video, boolean hasAutoAdvance) {
            // Progress updates stop only when playback does not auto-advance to another video.
            if (mPlaybackController != null && !hasAutoAdvance) {
                mPlaybackController.stopProgressUpdates();
            }
        }

        @Override
        public void onPlayerError(Video video) {
            // After an error the controller is disabled in the same way as for an unprepared
            // player.
            if (mPlaybackController != null) {
                ensurePlaybackControllerDisabled(video);
            }
        }

        private void ensurePlaybackControllerEnabled() {
            mPlaybackController.setEnabled(true);
            // Enabling and starting progress updates always happen together.
            mPlaybackController.startProgressUpdates();
        }

        private void ensurePlaybackControllerDisabled(Video video) {
            mPlaybackController.setEnabled(false);
            // A disabled controller shows the video's duration as its progress, or 0 when there is
            // no video.
            mPlaybackController.setProgress(video != null ? video.getDuration() : 0);
        }
    }
}
