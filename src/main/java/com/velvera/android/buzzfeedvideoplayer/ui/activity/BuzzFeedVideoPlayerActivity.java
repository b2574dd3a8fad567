/*
 * Plays one video or a playlist inside the immersive base activity, paging between videos with a
 * ViewPager. Callers build the launch Intent with newIntent, which packs the video info into a
 * Bundle. onCreate inflates the layout and wires the toolbar and media controller; onPostCreate
 * then unpacks the Bundle into a playlist and start index and hands both to a pager adapter.
 * Player fragments report back through the inner callback, which attaches the player to the
 * controller, shows controls and fills the toolbar titles. The toolbar and controller are
 * registered with the base class, so system bar changes fade them.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoInfo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoQueue;
import com.velvera.android.buzzfeedvideoplayer.ui.adapter.SinglePlaylistFragmentPagerAdapter;
import com.velvera.android.buzzfeedvideoplayer.ui.adapter.VideoFragmentPagerAdapter;
import com.velvera.android.buzzfeedvideoplayer.ui.fragment.BuzzFeedVideoPlayerFragment;
import com.velvera.android.buzzfeedvideoplayer.ui.view.BFTextView;
import com.velvera.android.buzzfeedvideoplayer.ui.view.VideoControllerView;
import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;
import com.velvera.android.buzzfeedvideoplayer.util.VideoUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic activity to play a video or a playlist of videos.
 *
 * <p>
 * Make sure to pass the {@link com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoInfo} with this Intent and it handles the rest.
 * </p>
 */
public class BuzzFeedVideoPlayerActivity extends BaseImmersiveActivity {
    private static final String TAG = LogUtils.makeLogTag(BuzzFeedVideoPlayerActivity.class);

    /**
     * Key shared by newIntent, which writes the Bundle, and populateContentFromExtras, which reads
     * it back.
     */
    public static final String EXTRA_MEDIA = "media";

    private InternalVideoPlayerFragmentCallback mPlayerFragmentCallbacks;

    private Toolbar mToolbar;
    private TextView mToolbarTitleTextView;
    private TextView mToolbarShowTitleTextView;
    private VideoControllerView mMediaController;
    private ViewGroup mMediaControllerAnchorView;
    private ViewPager mViewPager;
    private VideoFragmentPagerAdapter mViewPagerAdapter;

    private List<BuzzFeedVideo> mSelectedVideoPlaylist;
    /**
     * Zero-based index of the selected video, used both as the queue's order in the playlist and
     * as the pager's first page.
     */
    private int mSelectedPlaylistPosition;

    public static Intent newIntent(final Context context, final BuzzFeedVideoInfo videoInfo) {
        final Intent videoPlayerIntent = new Intent(context, BuzzFeedVideoPlayerActivity.class);
        videoPlayerIntent.putExtra(EXTRA_MEDIA, VideoUtils.videoInfoToBundle(videoInfo));
        return videoPlayerIntent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including the one inside
        // setupToolbar.
        setContentView(R.layout.activity_buzzfeedvideoplayer);

        mPlayerFragmentCallbacks = new InternalVideoPlayerFragmentCallback();

        setupToolbar();

        mMediaControllerAnchorView = (ViewGroup) findViewById(R.id.anchor_view);

        mViewPager = (ViewPager) findViewById(R.id.player_viewpager);

        mMediaController = new VideoControllerView(this);
        mMediaController.setAnchorView(mMediaControllerAnchorView);

        // Registering these makes the base onVisibilityChange fade the toolbar as a header and the
        // controller as a footer.
        registerHideableHeaderView(mToolbar);
        registerHideableFooterView(mMediaController);

        // Passing 0 for both animations turns off the window transition when this activity
        // appears.
        overridePendingTransition(0, 0);
    }

    /**
     * Caches the toolbar after the first lookup. Returns null when the layout has no
     * toolbar_actionbar view, and in that case the extra settings are skipped.
     */
    protected Toolbar setupToolbar() {
        if (null == mToolbar) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

            if (null != mToolbar) {
                configureAdditionalToolbarSettings();
            }
        }

        return mToolbar;
    }

    private void configureAdditionalToolbarSettings() {
        // The title is cleared so the action bar shows no default title; the two custom text views
        // below carry the titles instead.
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_ab_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        mToolbarTitleTextView = (BFTextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarShowTitleTextView = (BFTextView) mToolbar.findViewById(R.id.toolbar_subtitle);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the pager and callbacks exist when the adapter is
        // built.
        populateContentFromExtras();
    }

    private void populateContentFromExtras() {
        final Bundle mediaExtras = getIntent().getBundleExtra(EXTRA_MEDIA);

        if (null != mediaExtras) {
            // Pull all the information needed to customize the experience.
            final BuzzFeedVideoInfo selectedVideoInfo = VideoUtils.bundleToVideoInfo(mediaExtras);

            if (null == selectedVideoInfo) {
                LogUtils.LOGE(TAG, "Unable to populate Activity content. BuzzFeedVideoInfo is null.");
            } else {
                // Retrieve the playlist if one exists
                mSelectedVideoPlaylist = selectedVideoInfo.getPlaylist();
                if (null == mSelectedVideoPlaylist) {
                    mSelectedVideoPlaylist = new ArrayList<BuzzFeedVideo>();
                }

                // Retrieve the selected video - it should *always* exist.
                final BuzzFeedVideo selectedVideo = selectedVideoInfo.getVideo();

                // Example: for a playlist of 5 where the selected video has index 2, the position
                // is 2 and the log reports position 3. With an empty playlist and an invalid
                // video, the playlist stays empty and the position keeps its current value.
                if (mSelectedVideoPlaylist.size() > 0) {
                    // Calculate the start position
                    mSelectedPlaylistPosition = VideoUtils.computeVideoStartPosition(mSelectedVideoPlaylist, selectedVideo);

                    LogUtils.LOGD(TAG, "BuzzFeedVideoInfo contains a playlist of " + mSelectedVideoPlaylist.size() + " videos. Selected video is at position " + (mSelectedPlaylistPosition + 1));
                } else if (VideoUtils.isValidVideo(selectedVideo)) {
                    // Add the selected video as the only playlist item
                    LogUtils.LOGD(TAG, "BuzzFeedVideoInfo contains only one video. Adding to current playlist.");
                    mSelectedVideoPlaylist.add(selectedVideo);
                    mSelectedPlaylistPosition = 0;
                }

                // The pager shows one page per playlist video, starting at the selected one, and
                // each selected page reports to the callbacks.
                mViewPagerAdapter = new SinglePlaylistFragmentPagerAdapter(getFragmentManager(), mPlayerFragmentCallbacks,
                        new BuzzFeedVideoQueue.Builder(selectedVideo).withSinglePlaylist(mSelectedVideoPlaylist)
                                .withOrderInPlaylist(mSelectedPlaylistPosition).build());
                mViewPager.setAdapter(mViewPagerAdapter);
                mViewPager.setCurrentItem(mSelectedPlaylistPosition);
                mViewPager.addOnPageChangeListener(mViewPagerAdapter);
            }
        }
    }

    @Override
    protected void onResume() {
        // showSystemUi shows the bars and schedules them to hide after 3000 ms. It does nothing
        // while toggling is suspended, but the controller is still shown.
        showControls();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, and in it the base class drops its system UI helper.
        mPlayerFragmentCallbacks = null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videoplayer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.share_video) {
            // The share item only shows a toast; every other item goes to the superclass.
            Toast.makeText(this, "Share Video Clicked", Toast.LENGTH_SHORT).show();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Show the {@link #mMediaController} and System UI
     */
    private void showControls() {
        // The controller is shown even while immersive toggling is suspended.
        mMediaController.show();
        showSystemUi();
    }

    /**
     * A callback indicating that the visibility of the system bars have changed.
     *
     * @param visible If the system bars are visible or hidden
     */
    @Override
    public void onVisibilityChange(final boolean visible) {
        // The controller is created only after super.onCreate has built the helper that reports to
        // this listener, so it may still be null here.
        if (mMediaController != null) {
            if (visible) {
                mMediaController.show();
            } else {
                mMediaController.hide();
            }
        }

        // The base call then fades the toolbar. The controller is also a footer, so it is faded on
        // top of its own show or hide, unless footers are disabled.
        super.onVisibilityChange(visible);
    }

    /**
     * Callbacks to hook into to get information about the loaded Fragment.
     */
    private final class InternalVideoPlayerFragmentCallback implements BuzzFeedVideoPlayerFragment.VideoCallbacks {
        @Override
        public void onPlayerError() {
            showControls();
        }

        @Override
        public void onPlayerPrepared(final PlayerControl playerControl) {
            // The controller is enabled only once a player control is available to drive it.
            if (mMediaController != null && playerControl != null) {
                mMediaController.setVideoPlayer(playerControl);
                mMediaController.setEnabled(true);
                mMediaController.show();
            }
        }

        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            // Readiness shows only the controller, leaving the system bars as they are.
            if (playbackState == ExoPlayer.STATE_READY) {
                mMediaController.show();
            }
        }

        @Override
        public void onPlayerFinished(final boolean isLastVideoInPlaylist) {
            // At the end of a video, the bars and controller come back and the bars' 3000 ms
            // auto-hide starts again.
            showControls();
        }

        /*
        * Shows the video title and show title in the toolbar when both are present.
        * */
        @Override
        public void onVideoInfoLoaded(final BuzzFeedVideo selectedVideo) {
            if (null != selectedVideo) {
                final String title = selectedVideo.getTitle();
                // The toolbar text changes only when both the title and the show title are
                // non-empty. Otherwise both text views keep whatever they showed before.
                if (!TextUtils.isEmpty(title)) {
                    final String showTitle = selectedVideo.getShowTitle();
                    if (!TextUtils.isEmpty(showTitle)) {
                        mToolbarTitleTextView.setText(TextUtils.isEmpty(title) ? "" : title);
                        mToolbarShowTitleTextView.setText(TextUtils.isEmpty(showTitle) ? "" : showTitle);
                    }
                }
            }
        }

        @Override
        public void onNextVideoInfoLoaded(BuzzFeedVideo nextVideo, boolean isLastVideoInPlaylist) {
        }
    }
}
