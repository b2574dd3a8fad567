/*
 * Runs the Explore screen in Robolectric on a fixed 360x640 dp xhdpi display, each test with its
 * own LocalApiServer. Most tests start through PhoneStart.launch and poll with PhoneStart.await.
 * feed waits until the feed list has an adapter and a child, and click clicks a view by id and
 * idles the main looper. deliverSurface gives waiting TextureViews a SurfaceTexture so inline
 * playback can begin. The tests cover feed paging, footer controls and media keys, the show grid,
 * sponsor banner timing, recovery when the network returns, sharing, footer visibility, toolbar
 * titles and refocusing after a pause.
 */
package com.velvera.videoapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.android.buzzfeedvideoplayer.player.ObservablePlayerControl;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.FeedAdapter;
import com.velvera.videoapp.application.ApplicationStartTest;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.showdetail.ShowDetailActivity;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.BuzzToolbar;
import com.velvera.videoapp.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Explore screen as the launcher starts it, against the local API server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
    /**
     * Reassigned when a test restarts the server, so tearDown stops whichever instance is current.
     */
    private LocalApiServer mServer;

    @Before
    public void setUp() {
        mServer = LocalApiServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void feedShowsTheFirstPageAndLoadsTheNextFromTheEndCard() throws Exception {
        RecyclerView feed = feed(PhoneStart.launch(mServer));
        // The sponsor banner, one card per playlist of page 1, the end card.
        assertEquals(5, feed.getAdapter().getItemCount());
        assertTrue(PhoneStart.texts(feed).contains("Five-Minute Pancakes"));

        // Position 4 is the end card; bringing it into view loads page 2, which adds two items to
        // make 7, and position 6 is then scrolled to so a later card's text gets bound.
        feed.scrollToPosition(4);
        PhoneStart.await(() -> feed.getAdapter().getItemCount() == 7);
        feed.scrollToPosition(6);
        PhoneStart.await(() -> PhoneStart.texts(feed).contains("Harbour Walk"));
    }

    @Test
    public void focusedCardPlaysInlineAndTheFooterPausesAndMutesIt() throws Exception {
        Activity activity = PhoneStart.launch(mServer);
        RecyclerView feed = feed(activity);
        // deliverSurface is retried on each check until at least one TextureView in the feed has
        // been handed a surface; without one the inline player has nothing to render to.
        PhoneStart.await(() -> deliverSurface(feed));
        View footer = activity.findViewById(R.id.explore_player_controls);
        PhoneStart.await(footer::isEnabled);
        // The player control comes from the first fragment the manager lists, which this test
        // treats as the feed fragment.
        ObservablePlayerControl control = ((AbstractFeedFragment) activity.getFragmentManager().getFragments().get(0))
                .getVideoPlayerPresenter().getVideoPlayer().getPlayerControl();
        PhoneStart.await(control::isPlaying);
        // The sponsor intro video holds the first focus.
        PhoneStart.await(() -> mServer.requests().contains("GET /v1/media/1790_low.m3u8"));

        // Each click runs its handler and idles, so the play state flips at once; two clicks
        // restore it.
        click(footer, R.id.mediacontroller_pause_button);
        assertFalse(control.isPlaying());
        click(footer, R.id.mediacontroller_pause_button);
        assertTrue(control.isPlaying());
        // The play/pause key, which the activity hands to the footer, toggles the same way.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(control.isPlaying());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(control.isPlaying());
        // Mute is compared with its prior state, so the check holds whichever way the session
        // started.
        boolean muted = control.isAudioMuted();
        click(footer, R.id.mediacontroller_mute_button);
        assertEquals(!muted, control.isAudioMuted());
    }

    @Test
    public void showsTabShowsTheGridAndATapOpensTheShow() throws Exception {
        Activity activity = PhoneStart.launch(mServer);
        ((TabLayout) activity.findViewById(R.id.explore_tabs)).getTabAt(1).select();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.showcollection_recyclerview);
        // Exactly four show tiles must be laid out; the row checks below index them directly.
        PhoneStart.await(() -> grid.isShown() && grid.getChildCount() == 4);

        // Kitchen Hour and Daily Laughs share a row; the promoted Fresh Picks has a row of its own.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        // A full-row tile must be wider than two half-row tiles less 50 px of slack for spacing:
        // with 340 px half tiles, the promoted one needs more than 630 px.
        assertTrue(grid.getChildAt(2).getWidth() > 2 * grid.getChildAt(0).getWidth() - 50);
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sponsorBannerShowsOnlyWithinADayOfItsImpressionOrOnceItExpires() throws Exception {
        BuzzFeedVideoApplication app = ApplicationStartTest.start();
        // The sponsor preferences are written before each launch so the new feed reads them when
        // it builds position 0.
        PrefUtils.markSponsorBannerUpdateIfNecessary(app, "1790");
        PrefUtils.markSponsorBannerImpression(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        // With an impression two days old, position 0 is a playlist card.
        assertEquals(FeedAdapter.CardType.PLAYLIST, feed(PhoneStart.launch(mServer)).getAdapter().getItemViewType(0));

        PrefUtils.markSponsorBannerImpression(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5));
        // With the impression moved five days back, the banner is at position 0.
        assertEquals(FeedAdapter.CardType.BANNER, feed(PhoneStart.launch(mServer)).getAdapter().getItemViewType(0));
        // Showing the expired banner counts a new impression.
        assertTrue(System.currentTimeMillis() - PrefUtils.getLastKnownSponsorBannerImpression(app) < 60000);
    }

    @Test
    public void feedWithTheServerDownShowsNoConnectionAndLoadsWhenTheNetworkReturns() throws Exception {
        int port = Integer.parseInt(mServer.baseUrl().split("[:/]")[4]);
        // With the server stopped first, the launch's feed request fails and the no-connection
        // text appears.
        mServer.stop();
        Activity activity = PhoneStart.launch(mServer);
        View screen = activity.getWindow().getDecorView();
        String noConnection = activity.getString(R.string.message_no_connection);
        PhoneStart.await(() -> PhoneStart.texts(screen).contains(noConnection));

        // Restarting on the same port keeps the URL the app already holds valid; the connectivity
        // broadcast then prompts the reload.
        mServer = LocalApiServer.start(port);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PhoneStart.await(() -> PhoneStart.texts(screen).contains("Five-Minute Pancakes"));
        assertFalse(PhoneStart.texts(screen).contains(noConnection));
    }

    @Test
    public void shareButtonsStartTheChooserSmsAndFacebookShares() throws Exception {
        Activity activity = PhoneStart.launch(mServer);
        RecyclerView feed = feed(activity);
        // The Long Queue has a YouTube URL; a video without one would need a Branch short link.
        feed.scrollToPosition(2);
        PhoneStart.await(() -> feed.findViewHolderForAdapterPosition(2) != null);
        View card = feed.findViewHolderForAdapterPosition(2).itemView;
        // The share text is the video title, a space, then its URL.
        String message = "The Long Queue https://www.youtube.com/watch?v=qA1b2C3d4E5";

        click(card, R.id.shareDefaultContainer);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(message, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(card, R.id.shareSmsIcon);
        assertEquals(message, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        click(card, R.id.shareFacebookIcon);
        // Facebook sharing is recognised only by the started component's package prefix.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().startsWith("com.facebook."));
    }

    private static RecyclerView feed(Activity activity) throws InterruptedException {
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits for the adapter and a first laid-out child, so callers can query positions at
        // once.
        PhoneStart.await(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
        return feed;
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idling after the click runs anything the handler posted before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Host quirk: Robolectric draws without hardware acceleration, so a TextureView never gets its
     * SurfaceTexture; each one waiting for it gets one here, as the compositor hands it over.
     */
    public static boolean deliverSurface(View view) {
        boolean delivered = false;
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            // Only a view with a listener and no surface yet gets one, so repeated calls inside
            // await never hand over a second texture; delivered turns true if this view or any
            // descendant got one.
            if (textureView.getSurfaceTextureListener() != null && textureView.getSurfaceTexture() == null) {
                SurfaceTexture texture = new SurfaceTexture(0);
                textureView.setSurfaceTexture(texture);
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                delivered = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                delivered |= deliverSurface(((ViewGroup) view).getChildAt(i));
            }
        }
        return delivered;
    }

    @Test
    public void disabledFooterStaysHiddenWhenAFragmentAsksForIt() throws Exception {
        BaseActivity activity = (BaseActivity) PhoneStart.launch(mServer);
        // The footer is disabled before the visibility request, which must then leave it hidden.
        activity.setFooterViewEnabled(false);

        activity.requestFooterVisibility(true);
        assertFalse(activity.isFooterViewVisible());
    }

    @Test
    public void toolbarFromALayoutWithATitleShowsItInItsTitleView() throws Exception {
        Activity activity = PhoneStart.launch(mServer);
        // An attribute set carrying only a title, as inflating a layout would pass it.
        BuzzToolbar toolbar = new BuzzToolbar(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Kitchen Hour").build());
        assertEquals("Kitchen Hour", toolbar.getTitleTextView().getText().toString());
    }

    @Test
    public void feedHiddenWithNothingFocusedFocusesTheMostCenteredCardWhenShown() throws Exception {
        PhoneStart.startOn(mServer);
        // Built directly after startOn, which gives the ExploreActivity controller needed for the
        // pause and resume below.
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class).setup();
        RecyclerView feed = feed(explore.get());
        // Past the first focus's snap; then the focused banner scrolls away.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        feed.scrollToPosition(1);
        PhoneStart.await(() -> feed.findViewHolderForAdapterPosition(2) != null);
        View card = feed.findViewHolderForAdapterPosition(2).itemView;
        // Card 2's centre 10 px above the list's middle; card 3's lies below it, farther away.
        feed.scrollBy(0, (card.getTop() + card.getBottom()) / 2 - (feed.getHeight() / 2 - 10));
        Video video = (Video) ((BaseViewHolder) feed.findViewHolderForAdapterPosition(2)).getModel();

        // Pausing and resuming makes the feed choose a focus again; the presenter's video must
        // then be card 2's.
        explore.pause().resume();
        FeedVideoPlayerPresenter player = ((AbstractFeedFragment) explore.get().getFragmentManager()
                .getFragments().get(0)).getVideoPlayerPresenter();
        assertEquals(video.getId(), player.getVideo().getId());
    }
}
