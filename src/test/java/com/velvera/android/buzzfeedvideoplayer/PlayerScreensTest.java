package com.velvera.android.buzzfeedvideoplayer;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoInfo;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.ui.activity.BuzzFeedVideoPlayerActivity;
import com.velvera.android.buzzfeedvideoplayer.ui.view.BuzzFeedVideoView;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.application.ApplicationStartTest;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static org.junit.Assert.assertEquals;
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
        mServer.stop();
    }

    @Test
    public void opensAtTheSelectedVideoAndShowsTheControllerWhenReady() throws Exception {
        Activity activity = open(mSecond).get();
        View controller = ((ViewGroup) activity.findViewById(R.id.anchor_view)).getChildAt(0);

        // 1782 lasts 45 s: the controller shows the ready player of the selected page.
        awaitIdle(() -> shows(controller, "0:45"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.player_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertTrue(controller.isEnabled());
        assertEquals("One-Pan Pasta", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(mServer.requests().contains("GET /v1/media/1782.m3u8"));
    }

    @Test
    public void pagingPlaysTheNextVideoAndATurnKeepsThePage() throws Exception {
        ActivityController<BuzzFeedVideoPlayerActivity> screen = open(mFirst);
        Activity activity = screen.get();
        View controller = ((ViewGroup) activity.findViewById(R.id.anchor_view)).getChildAt(0);
        awaitIdle(() -> shows(controller, "0:32"));

        ((ViewPager) activity.findViewById(R.id.player_viewpager)).setCurrentItem(1);

        awaitIdle(() -> shows(controller, "0:45"));
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.player_viewpager)).getCurrentItem());
        assertEquals("One-Pan Pasta", ((TextView) screen.get().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void shareItemRuns() throws Exception {
        Toolbar toolbar = (Toolbar) open(mFirst).get().findViewById(R.id.toolbar_actionbar);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.share_video, 0));
        assertEquals("Share Video Clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoViewPlaysTheVideoGivenToIt() throws Exception {
        BuzzFeedVideoView view = new BuzzFeedVideoView(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<>();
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

        awaitIdle(() -> states.contains(4));
        assertTrue(view.isPlaying());
        assertEquals(32000, control[0].getDuration());
        assertTrue(mServer.requests().contains("GET /v1/media/1781.m3u8"));
    }

    private BuzzFeedVideo video(String id, String title) {
        return new BuzzFeedVideo.Builder(id, mServer.baseUrl() + "media/" + id + ".m3u8")
                .withType(VideoType.HLS).withTitle(title).withShowTitle("Kitchen Hour").build();
    }

    private ActivityController<BuzzFeedVideoPlayerActivity> open(BuzzFeedVideo selected) {
        BuzzFeedVideoInfo info = new BuzzFeedVideoInfo(selected, Arrays.asList(mFirst, mSecond));
        ActivityController<BuzzFeedVideoPlayerActivity> screen = Robolectric.buildActivity(BuzzFeedVideoPlayerActivity.class,
                BuzzFeedVideoPlayerActivity.newIntent(RuntimeEnvironment.getApplication(), info)).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
