/*
 * Robolectric tests for the video player's screens and views, run against a local API server that
 * serves two HLS videos. setUp starts the server before building the videos, since their URLs come
 * from its base address, and tearDown stops it. Activity tests go through open, which launches the
 * player activity with both videos as its playlist, then poll with awaitIdle until the controller
 * shows the video's length. Other tests drive the video view, the player fragment, the progress
 * layouts and the surface container directly. The server's request log shows which stream was
 * actually fetched.
 */
package com.velvera.android.buzzfeedvideoplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoInfo;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.ui.activity.BuzzFeedVideoPlayerActivity;
import com.velvera.android.buzzfeedvideoplayer.ui.fragment.BuzzFeedVideoPlayerFragment;
import com.velvera.android.buzzfeedvideoplayer.ui.view.BuzzFeedVideoView;
import com.velvera.android.buzzfeedvideoplayer.ui.view.MultiProgressLayout;
import com.velvera.android.buzzfeedvideoplayer.ui.view.SingleProgressLayout;
import com.velvera.android.buzzfeedvideoplayer.ui.view.VideoSurfaceContainer;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.application.ApplicationStartTest;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private LocalApiServer mServer;
    private BuzzFeedVideo mFirst;
    private BuzzFeedVideo mSecond;

    @Before
    public void setUp() {
        mServer = LocalApiServer.start();
        ApplicationStartTest.start();
        mFirst = video("1781", "Five-Minute Pancakes");
        mSecond = video("1782", "One-Pan Pasta");
    }

    @After
    public void tearDown() {
        // Stopped after each test, so each test runs against its own server.
        mServer.stop();
    }

    @Test
    public void opensAtTheSelectedVideoAndShowsTheControllerWhenReady() throws Exception {
        Activity activity = open(mSecond).get();
        // The media controller is the first child of anchor_view, and its text includes the
        // duration once the player is ready.
        View controller = ((ViewGroup) activity.findViewById(R.id.anchor_view)).getChildAt(0);

        // 1782 lasts 45 s: the controller shows the ready player of the selected page.
        awaitIdle(() -> shows(controller, "0:45"));
        // Page 1, because the selected video is second in the playlist that open builds.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.player_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertTrue(controller.isEnabled());
        assertEquals("One-Pan Pasta", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(mServer.requests().contains("GET /v1/media/1782.m3u8"));
    }

    @Test
    public void pagingPlaysTheNextVideoAndATurnKeepsThePage() throws Exception {
        // The ActivityController is kept so the test can trigger a configuration change on the
        // same screen.
        ActivityController<BuzzFeedVideoPlayerActivity> screen = open(mFirst);
        Activity activity = screen.get();
        View controller = ((ViewGroup) activity.findViewById(R.id.anchor_view)).getChildAt(0);
        // 1781 lasts 32 s; the first page must be ready before paging.
        awaitIdle(() -> shows(controller, "0:32"));

        ((ViewPager) activity.findViewById(R.id.player_viewpager)).setCurrentItem(1);

        awaitIdle(() -> shows(controller, "0:45"));
        // Adds the landscape qualifier; configurationChange then applies it to the activity, and
        // the looper is drained.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        shadowOf(getMainLooper()).idle();
        // Views are looked up again through screen.get(), since the configuration change may
        // replace the activity.
        assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.player_viewpager)).getCurrentItem());
        assertEquals("One-Pan Pasta", ((TextView) screen.get().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void shareItemRuns() throws Exception {
        Toolbar toolbar = (Toolbar) open(mFirst).get().findViewById(R.id.toolbar_actionbar);

        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.share_video, 0));
        assertEquals("Share Video Clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoViewPlaysTheVideoGivenToIt() throws Exception {
        // Built on the application context, with no activity or layout around it.
        BuzzFeedVideoView view = new BuzzFeedVideoView(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<>();
        // A one-slot array, since the anonymous callback cannot assign a local variable.
        final PlayerControl[] control = new PlayerControl[1];
        view.setCallbacks(new BuzzFeedVideoView.Callbacks() {
            @Override
            public void onPlayerReady(PlayerControl playerControl) {
                control[0] = playerControl;
            }

            @Override
            public void onPlayerStateChanged(int playbackState) {
                states.add(playbackState);
            }
        });
        view.setVideoSource(mFirst);
        view.play();

        // Waits for the state callback rather than isPlaying, so the asserts run only after READY
        // was reported.
        awaitIdle(() -> states.contains(ExoPlayer.STATE_READY));
        assertTrue(view.isPlaying());
        // 32000 ms, the 32 s the controller showed for this video in the paging test.
        assertEquals(32000, control[0].getDuration());
        assertTrue(mServer.requests().contains("GET /v1/media/1781.m3u8"));
    }

    @Test
    public void reloadingFromAVideoPlaysItAloneInsteadOfThePlayingPlaylist() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuzzFeedVideoPlayerFragment fragment = new BuzzFeedVideoPlayerFragment();
        // commitNow attaches the fragment at once, before the callbacks are set and playback is
        // reloaded.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Slot 0 gets the next video; slot 1 gets whether the current one is last in its playlist.
        final Object[] next = new Object[2];
        fragment.setCallbacks(new BuzzFeedVideoPlayerFragment.VideoCallbacks() {
            @Override public void onPlayerPrepared(PlayerControl playerControl) { }
            @Override public void onPlayerFinished(boolean isLastVideoInPlaylist) { }
            @Override public void onPlayerStateChanged(boolean isPlaying, int state) { }
            @Override public void onPlayerError() { }
            @Override public void onVideoInfoLoaded(BuzzFeedVideo video) { }
            @Override public void onNextVideoInfoLoaded(BuzzFeedVideo video, boolean isLastVideoInPlaylist) {
                next[0] = video;
                next[1] = isLastVideoInPlaylist;
            }
        });
        fragment.reloadFromPlaylist(Arrays.asList(mFirst, mSecond), 0, 0L);
        // The playlist must already be loading 1781, so that the reload replaces a playing video.
        awaitIdle(() -> mServer.requests().contains("GET /v1/media/1781.m3u8"));

        fragment.reloadFromVideo(mSecond);

        // The playing video gives way to the new one, which has no next video.
        awaitIdle(() -> mServer.requests().contains("GET /v1/media/1782.m3u8"));
        assertNull(next[0]);
        assertEquals(true, next[1]);
    }

    @Test
    public void singleProgressShowsAgainAfterADismiss() {
        SingleProgressLayout progress = new SingleProgressLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(progress);

        // A show, a dismiss and another show in a row must leave the layout visible at full alpha
        // a second later.
        progress.show();
        progress.dismiss(false);
        progress.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(1f, progress.getAlpha(), 0f);

        progress.dismiss();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // show(false) gives full alpha right away, without idling the looper.
        progress.show(false);
        assertEquals(1f, progress.getAlpha(), 0f);
    }

    @Test
    public void multiProgressBuiltInCodeShowsAgainAndStaysDismissed() {
        MultiProgressLayout progress = new MultiProgressLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(progress);
        View spinner = progress.findViewById(R.id.progress_container);

        progress.show();
        progress.dismiss(false);
        progress.show();
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // After a dismiss, a show brings the spinner back once loading has lasted 10 s ...
        progress.dismiss();
        progress.show();
        // 11 s passes the 10 s threshold described above.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1f, spinner.getAlpha(), 0f);

        // ... unless it is dismissed before.
        progress.dismiss();
        progress.show();
        progress.dismiss(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The dismissed spinner ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void surfaceContainerKeepsTheVideoProportions() {
        VideoSurfaceContainer container = new VideoSurfaceContainer(RuntimeEnvironment.getApplication());

        // 1280x720 is 16:9.
        container.updateVideoSizeInfo(1280, 720, 1f);

        int side = View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY);
        container.measure(side, side);
        // Width 640 at 16:9 gives 640 * 720 / 1280 = 360.
        assertEquals(360, container.findViewById(R.id.video_content_frame).getMeasuredHeight());
    }

    @Test
    public void videoViewKeepsItsResumePositionAndReleasesItsSurface() {
        BuzzFeedVideoView view = new BuzzFeedVideoView(RuntimeEnvironment.getApplication());
        // Start position 12000 ms, given through the builder.
        view.setVideoSource(new BuzzFeedVideo.Builder("1781", mServer.baseUrl() + "media/1781.m3u8")
                .withType(VideoType.HLS).withStartPosition(12000).build());

        view.stop();
        // Stopping before any playback leaves the 12000 ms start position untouched.
        assertEquals(12000, view.getVideoSource().getStartPosition());

        SurfaceTexture texture = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(texture, 640, 360);
        // True: the TextureView releases the texture.
        assertTrue(view.onSurfaceTextureDestroyed(texture));
    }

    private BuzzFeedVideo video(String id, String title) {
        // Every test video shares the show title and streams from the local server at
        // media/<id>.m3u8.
        return new BuzzFeedVideo.Builder(id, mServer.baseUrl() + "media/" + id + ".m3u8")
                .withType(VideoType.HLS).withTitle(title).withShowTitle("Kitchen Hour").build();
    }

    private ActivityController<BuzzFeedVideoPlayerActivity> open(BuzzFeedVideo selected) {
        // The playlist is first then second in every call; only the selected video changes.
        BuzzFeedVideoInfo info = new BuzzFeedVideoInfo(selected, Arrays.asList(mFirst, mSecond));
        ActivityController<BuzzFeedVideoPlayerActivity> screen = Robolectric.buildActivity(BuzzFeedVideoPlayerActivity.class,
                BuzzFeedVideoPlayerActivity.newIntent(RuntimeEnvironment.getApplication(), info)).setup();
        // Runs queued main-thread work so the screen has laid out before the test looks at it.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so "0:45" can
        // be part of a longer label.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
