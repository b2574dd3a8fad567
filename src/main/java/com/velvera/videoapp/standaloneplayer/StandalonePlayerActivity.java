/*
 * Full-screen activity that plays one video, named by the ID in its launch intent, inside a
 * StandalonePlayerFragment found by tag, and drives the toolbar and bottom VideoController around
 * it. onCreate binds the views and leaves the controller disabled. onPostCreate sets up the
 * toolbar and adds the fragment unless one with the same tag already exists. The fragment reports
 * back through its Callbacks: onStandalonePlayerReady fills the toolbar, connects and enables the
 * controller and attaches the callback objects, while the state and error callbacks start, stop or
 * disable progress. Toolbar and controller are registered as a hideable header and footer, so they
 * follow the base activity's show and hide requests.
 */
package com.velvera.videoapp.standaloneplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.model.Brand;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.activity.BaseActivity;
import com.velvera.videoapp.ui.view.VideoController;
import com.velvera.videoapp.ui.view.VideoControllerCallbacksImpl;
import com.velvera.videoapp.util.PromotedTextUtil;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.UIUtils;
import com.velvera.videoapp.util.VideoControllerEventTracker;

/**
 * Player UI for presenting a standalone video
 */
public final class StandalonePlayerActivity extends BaseActivity implements StandalonePlayerFragment.Callbacks {
    @Bind(R.id.toolbar_actionbar)
    Toolbar mToolbar;
    @Bind(R.id.toolbar_title)
    TextView mToolbarTitleTextView;
    @Bind(R.id.toolbar_sponsor_container)
    ViewGroup mSponsorContentContainer;
    @Bind(R.id.toolbar_sponsor_icon)
    ImageView mSponsorIconImageView;
    @Bind(R.id.toolbar_sponsor_name)
    TextView mSponsorTitleTextView;
    @Bind(R.id.standalone_player_controls)
    VideoController mVideoController;

    /**
     * One tag both finds an existing fragment in onCreate, for example after recreation, and adds
     * a new one in onPostCreate. The two uses must match, or a second fragment would be added.
     */
    private static final String FRAGMENT_TAG = "STANDLONE_PLAYER_FRAGMENT";
    /**
     * Intent extra key for the video ID; the fragment reuses the same key for its argument.
     */
    public static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";

    private StandalonePlayerFragment mStandalonePlayerFragment;
    private InternalVideoControllerCallbacks mVideoControllerCallbacks;
    private VideoControllerEventTracker mVideoControllerEventTracker;

    /**
     * Builds the launch intent; the ID given here is what onPostCreate passes to a new fragment.
     */
    public static Intent getIntent(Context context, String videoId) {
        Intent intent = new Intent(context, StandalonePlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standalone_player);
        ButterKnife.bind(this);

        // Null on a fresh start. It is non-null when the fragment manager has restored the
        // fragment, and then onPostCreate skips adding another.
        mStandalonePlayerFragment = (StandalonePlayerFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        mVideoControllerCallbacks = new InternalVideoControllerCallbacks();
        mVideoControllerEventTracker = new VideoControllerEventTracker(this, "videos");
        mVideoControllerEventTracker.setSuspendTracking(false);
        // The controller stays disabled until onStandalonePlayerReady gives it a player.
        mVideoController.setEnabled(false);

        // clear out any data from previous videos
        Analytics.getInstance().clearPlayerMetaData();
        // Registering both views lets the base activity show and hide them with the system UI;
        // onDestroy unregisters the same two views.
        registerHideableHeaderView(mToolbar);
        registerHideableFooterView(mVideoController);
        setRegisteredFooterVisibility(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupToolbar();

        // Null if the intent lacks the extra; the fragment then logs this and makes no request.
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);

        if (null == mStandalonePlayerFragment) {
            mStandalonePlayerFragment = StandalonePlayerFragment.newInstance(videoId);

            getFragmentManager().beginTransaction()
                    .add(R.id.standalone_player_fragment_container, mStandalonePlayerFragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    private void setupToolbar() {
        // The title is emptied because the text is shown in the separate title TextView.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_ab_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon logs the click and finishes the activity.
                UserStepLogger.logClickEvent(v);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Button spacing and height are read again from resources, which can differ in the new
        // configuration.
        configureVideoControllerLayout();
    }

    private void configureVideoControllerLayout() {
        // Guards against the field being null, as it is after unbind.
        if (mVideoController != null) {
            mVideoController.setControllerButtonSpacing(
                    getResources().getDimensionPixelSize(R.dimen.media_controller_button_padding));
            mVideoController.setControllerHeight(
                    getResources().getDimensionPixelSize(R.dimen.media_controller_height));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        configureVideoControllerLayout();
        // The toolbar and controller are shown each time the activity resumes.
        requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks are cleared before ButterKnife.unbind nulls mVideoController; in the other
        // order the field would already be null here.
        mVideoController.clearCallbacks();
        unregisterHideableHeaderView(mToolbar);
        unregisterHideableFooterView(mVideoController);
        ButterKnife.unbind(this);
    }

    // region: code related to auto showing and hiding the video controller & toolbar

    @Override
    public void onVisibilityChange(boolean visible) {
        onHeaderAutoShowOrHide(visible);
        autoShowOrHideFooter(visible, false);
    }

    // endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that are not system navigation keys go to the controller, and its result decides
        // whether the event is consumed. Navigation keys take the default path.
        return !UIUtils.isSystemNavigationKeyEvent(keyCode)
                ? mVideoController.dispatchKeyEvent(event)
                : super.onKeyDown(keyCode, event);
    }

    @Override
    protected BaseActivity.FullscreenLevel getFullscreenLevel() {
        return BaseActivity.FullscreenLevel.IMMERSIVE;
    }

    // region: methods and inner class related to video controller callbacks

    private class InternalVideoControllerCallbacks extends VideoControllerCallbacksImpl {
        @Override
        public void onVideoControllerUserAction(VideoController.UserAction action, int playerPosition) {
            // Any user action first cancels a pending auto-hide. Starting a scrub keeps the UI
            // shown; every other action hides it after a delay, so a tap on play, for example,
            // schedules the hide.
            cancelPendingFooterAutoHide();
            if (VideoController.UserAction.SCRUB_START.equals(action)) {
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
            } else {
                requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
            }
        }
    }

    // endregion

    // region: standalone player fragment callbacks
    @Override
    public void onStandalonePlayerReady(ObservablePlayerControl playerControl, Video video) {
        updateToolbarContent(video);
        // The controller gets its player before it is enabled. Both callbacks are attached only
        // now, so no controller events are handled before a player exists.
        mVideoController.setVideoPlayer(playerControl);
        mVideoController.setEnabled(true);

        Analytics.getInstance().setVideo(video);

        mVideoController.addCallback(mVideoControllerCallbacks);
        mVideoController.addCallback(mVideoControllerEventTracker);
    }

    private void updateToolbarContent(Video video) {
        String videoTitle = video.getTitle();
        // A null or empty title is shown as empty text.
        mToolbarTitleTextView.setText(TextUtils.isEmpty(videoTitle) ? "" : videoTitle);

        final Brand brand = video.getBrand();
        final String type = video.getPromotedType();
        final String promotedBy = null != brand ? brand.name : null;
        // The sponsor row needs both a promoted type and a brand name. For example, a type with a
        // null brand gives a null promotedBy, so the row is hidden.
        boolean hasPromotedText = !TextUtils.isEmpty(type) && !TextUtils.isEmpty(promotedBy);

        if (hasPromotedText) {
            String displayText = PromotedTextUtil.getDisplayString(this, type, promotedBy);
            mSponsorTitleTextView.setText(displayText);

            // brand is non-null here, because hasPromotedText requires a non-empty brand name.
            final String imageUrl = brand.imageUrl;
            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads the brand icon and shows the placeholder until it arrives. The load uses
                // the application context, not this activity.
                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder_avatar_drawable)
                        .into(mSponsorIconImageView);
            } else {
                mSponsorIconImageView.setImageResource(R.drawable.placeholder_avatar_drawable);
            }

            mSponsorContentContainer.setVisibility(View.VISIBLE);
        } else {
            // The hidden state also resets the text and icon, so nothing from an earlier video is
            // left behind.
            mSponsorContentContainer.setVisibility(View.GONE);
            mSponsorTitleTextView.setText("");
            mSponsorIconImageView.setImageResource(R.drawable.placeholder_avatar_drawable);
        }
    }

    @Override
    public void onStandalonePlaybackStateChanged(boolean isPlaying) {
        // Progress updates run only while the player is playing.
        if (isPlaying) {
            mVideoController.startProgressUpdates();
        } else {
            mVideoController.stopProgressUpdates();
        }
    }

    @Override
    public void onStandalonePlaybackError() {
        // After an error the controller stays disabled until onStandalonePlayerReady enables it
        // again.
        mVideoController.stopProgressUpdates();
        mVideoController.setEnabled(false);
    }
    // endregion
}
