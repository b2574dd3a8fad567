/*
 * Opens ShowDetailActivity for show "1" as the Shows grid does. setUp starts the app against a
 * fresh local server, and tearDown stops the server. open() sets mActivity, so it must run before
 * play(), text() and snackbar(), which all read it. The tests check the show header and paged
 * video list, the footer controls driving playback, and the notifications action with its one-time
 * dialog and snackbars. They also check the wide toolbar in landscape, the end card turning into a
 * video, and the app bar position across system UI changes.
 */
package com.velvera.videoapp.showdetail;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.ui.view.BuzzToolbarWide;
import com.velvera.videoapp.util.PrefUtils;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The show screen as the Shows grid opens it, against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class ShowDetailActivityTest {
    private LocalApiServer mServer;
    private BuzzFeedVideoApplication mApp;
    private ShowDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = LocalApiServer.start();
        // startOn also drops the process-wide provider, so VideoProvider.getInstance in open() is
        // built for this test's server.
        mApp = PhoneStart.startOn(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsTheShowAndPagesItsVideos() throws Exception {
        open("1");
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recyclerView);
        ImageView cover = (ImageView) mActivity.findViewById(R.id.show_cover);

        assertEquals("Kitchen Hour", text(R.id.show_title));
        assertEquals("Quick recipes from a small kitchen.", text(R.id.show_description));
        // Page 1: three videos and the end card; the blurred cover comes from the server.
        awaitIdle(() -> list.getAdapter() != null && cover.getDrawable() != null);
        // Three videos plus the end card make four items.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(mServer.requests().contains("GET /v1/images/show-1-cover.png"));
        // The last video before the end card is spaced like the others.
        list.scrollToPosition(2);
        shadowOf(getMainLooper()).idle();
        // The third video's top decoration must equal the grid spacing, the same gap the other
        // videos get.
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.show_grid_spacing),
                list.getLayoutManager().getTopDecorationHeight(list.findViewHolderForAdapterPosition(2).itemView));

        // At the end card the next page comes: the show's fourth and last video takes its place.
        list.scrollToPosition(3);
        awaitIdle(() -> list.getAdapter().getItemViewType(3) == ShowDetailAdapter.VIEW_TYPE_VIDEOS);
        // The count is still four: page 2's single video took the end card's slot, and no new end
        // card was added.
        assertEquals(4, list.getAdapter().getItemCount());
        // The page 2 request carries the X-Token header, so the stored token is sent with paged
        // requests.
        assertTrue(mServer.requests().contains("GET /v1/shows/1/videos?page=2 X-Token=token-1"));
    }

    @Test
    public void focusedVideoPlaysAndTheFooterDrivesIt() throws Exception {
        open("1");
        ObservablePlayerControl control = play();

        // Playing made the player fetch the video's stream playlist from the server.
        assertTrue(mServer.requests().contains("GET /v1/media/1781_low.m3u8"));
        assertTrue(mActivity.findViewById(R.id.show_player_controls).isEnabled());
        // The duration, in milliseconds, comes from the prepared stream.
        assertEquals(32000, control.getDuration());
        // The same pause button toggles: one click pauses, the next resumes.
        mActivity.findViewById(R.id.mediacontroller_pause_button).performClick();
        assertFalse(control.isPlaying());
        // ButterKnife takes the next click once the main looper has run.
        shadowOf(getMainLooper()).idle();
        mActivity.findViewById(R.id.mediacontroller_pause_button).performClick();
        assertTrue(control.isPlaying());
    }

    @Test
    public void notificationsActionSubscribesAndUnsubscribes() throws Exception {
        // The all-shows switch starts on; unsubscribing from one show must turn it off.
        PrefUtils.setAllShowNotificationSwitch(mApp, true);
        open("1");
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar_actionbar);
        View action = toolbar.getMenu().findItem(R.id.menu_notifications).getActionView();
        assertEquals("NOTIFY ME", ((TextView) action.findViewById(R.id.actionview_title)).getText().toString());

        // The click subscribes, adding the show's tag, and opens the confirmation dialog; idle
        // runs the work it posted.
        action.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(UAirship.shared().getPushManager().getTags().contains("kitchen-hour"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.descriptionTextView)).getText().toString().contains("Kitchen Hour"));
        dialog.findViewById(R.id.confirmButton).performClick();
        // Confirming leaves the action labelled as on.
        assertEquals("NOTIFICATIONS ON", ((TextView) action.findViewById(R.id.actionview_title)).getText().toString());

        // A second click unsubscribes at once, with no dialog, and reports it in a snackbar.
        action.performClick();
        assertFalse(UAirship.shared().getPushManager().getTags().contains("kitchen-hour"));
        assertEquals("Notifications turned off", snackbar());
        // getBoolean defaults to true, so this passes only if false was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean(mApp.getString(R.string.settings_key_all_shows), true));

        // The dialog comes once: a later subscribe tells it in a snackbar.
        action.performClick();
        // No new dialog was made: the latest is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("You will be notified of new videos", snackbar());
    }

    @Test
    @Config(qualifiers = "land")
    public void wideModeShowsThePlayingVideoInTheWideToolbar() throws Exception {
        open("1");
        play();

        // The landscape layout swaps in BuzzToolbarWide as the toolbar.
        assertTrue(mActivity.findViewById(R.id.toolbar_actionbar) instanceof BuzzToolbarWide);
        // The wide toolbar shows the playing video's title.
        assertEquals("Five-Minute Pancakes", text(R.id.toolbar_title));
    }

    private void open(String showId) {
        // The Show is read from the provider bound to this test's server, then handed to the
        // activity's own intent factory.
        Show show = VideoProvider.getInstance(mApp).getShowById(showId);
        mActivity = Robolectric.buildActivity(ShowDetailActivity.class,
                ShowDetailActivity.getIntent(mApp, show, false)).setup().get();
        // setup() runs create, start and resume; idle then runs the work those steps posted.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the focused card, plays it on a surface the renderer would make, until ready. */
    private ObservablePlayerControl play() throws Exception {
        // The presenter is reached through the fragment registered under this tag.
        FeedVideoPlayerPresenter presenter = ((ShowDetailFeedFragment) mActivity.getFragmentManager()
                .findFragmentByTag("TAG_SHOW_DETAIL_FRAGMENT")).getVideoPlayerPresenter();
        // Waits until the presenter has picked the focused card's video.
        awaitIdle(() -> presenter.getVideo() != null);
        TextureView texture = (TextureView) mActivity.findViewById(R.id.video_surface_texture);
        // The surface-available callback is invoked directly with a 320×180 texture, as a renderer
        // would when the view's surface appears.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // The control returned once the player is prepared and READY is the one that drives that
        // player.
        awaitIdle(() -> presenter.isPlayerPrepared() && presenter.getVideoPlayer().getPlaybackState() == ExoPlayer.STATE_READY);
        return presenter.getVideoPlayer().getPlayerControl();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String snackbar() {
        // The snackbar is shown from posted work, so the looper runs before its text is read.
        shadowOf(getMainLooper()).idle();
        return text(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void nextPageRedrawsTheEndCardAsTheVideo() throws Exception {
        open("1");
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recyclerView);
        awaitIdle(() -> list.getAdapter() != null);

        // Page 2 holds one video and no next page: the count stays 4, the end card's slot changes.
        list.scrollToPosition(3);
        // Waits until slot 3's view type switches from the end card to a video.
        awaitIdle(() -> list.getAdapter().getItemViewType(3) == ShowDetailAdapter.VIEW_TYPE_VIDEOS);
        // Lets the list lay out again so the holder at slot 3 is rebound.
        shadowOf(getMainLooper()).idle();
        // The holder on screen, not just the adapter, must now be of the video type.
        assertEquals(ShowDetailAdapter.VIEW_TYPE_VIDEOS, list.findViewHolderForAdapterPosition(3).getItemViewType());
    }

    @Test
    public void appBarFollowsTheSystemUiWhileTheListIsStale() throws Exception {
        open("1");
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recyclerView);
        // Waits for laid-out children so the app bar has its settled top.
        awaitIdle(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View appBar = mActivity.findViewById(R.id.show_appbar);
        int top = appBar.getTop();

        // The list is told of a change; the system UI goes and comes back (as the helper reports
        // it) before the list's next layout.
        list.getAdapter().notifyDataSetChanged();
        // Calls the activity's visibility callback directly, hiding and then showing the system
        // UI.
        mActivity.onVisibilityChange(false);
        mActivity.onVisibilityChange(true);
        // A second of looper time lets posted layout work and animations finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app bar must end where it started.
        assertEquals(top, appBar.getTop());
    }
}
