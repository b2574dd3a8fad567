/*
 * Drives the standalone player screen in Robolectric, each test against its own LocalApiServer
 * with the app started on it. open builds StandalonePlayerActivity from the intent for a video id
 * and idles the main looper. playing reads the fragment's private presenter by reflection and
 * waits until its player is ready, and text reads a TextView's text. Main-looper time is moved
 * with idleFor, and playback positions follow it. Request lines logged by the server show what the
 * screen fetched.
 */
package com.velvera.videoapp.standaloneplayer;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static com.velvera.videoapp.PhoneStart.startOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The standalone player screen, opened with a video id as DeepLinkActivity opens it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StandalonePlayerTest {
    /**
     * A fresh server and app per test: setUp starts both and tearDown stops the server, so request
     * logs never carry over between tests.
     */
    private LocalApiServer mServer;
    private BuzzFeedVideoApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = LocalApiServer.start();
        mApp = startOn(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void playsTheVideoWithItsTitleSponsorAndControls() throws Exception {
        ActivityController<StandalonePlayerActivity> screen = open("1787");
        Activity activity = screen.get();
        View controller = activity.findViewById(R.id.standalone_player_controls);
        BuzzFeedVideoPlayer player = playing(activity);
        assertTrue(controller.isEnabled());
        assertEquals("Spring Salad", text(activity, R.id.toolbar_title));
        assertEquals("Sponsored by Greenleaf Market", text(activity, R.id.toolbar_sponsor_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_sponsor_container).getVisibility());
        assertTrue(mServer.requests().contains("GET /v1/media/1787_low.m3u8"));

        // The position is read once the player is ready; idling 5 s of main-looper time must
        // advance it by exactly 5000 ms, so the looper clock drives playback.
        long start = player.getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(start + 5000, player.getCurrentPosition());
        assertEquals("0:05", text(activity, R.id.mediacontroller_time_current));
        activity.findViewById(R.id.mediacontroller_pause_button).performClick();
        // While paused, another 5 s of idling must leave the position where it was.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(start + 5000, player.getCurrentPosition());
        // A turn is handled in place: the video keeps its position.
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange applies the landscape qualifier to the running activity; playing
        // re-reads the player from screen.get(), so an unchanged position shows playback was not
        // restarted.
        screen.configurationChange();
        assertEquals(start + 5000, playing(screen.get()).getCurrentPosition());

        // The session starts muted; the mute button goes through ObservablePlayerControl to the
        // presenter (session setting) and to the player.
        assertTrue(player.isAudioMuted());
        activity.findViewById(R.id.mediacontroller_mute_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(VideoPlayerConfiguration.getInstance().isSessionAudioMuted());
        assertFalse(player.isAudioMuted());

        // Limiting mobile data (the host is on a mobile network) caps the bandwidth meter.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.settings_key_limit_mobile_data), true).commit();
        // Only the preference write happens in between, so the player must react to the changed
        // preference on its own.
        assertEquals(NetUtils.BitrateLimit.LIMITED.limit, player.getBandwidthMeter().getBitrateEstimate());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        // Clicks every ImageButton child of the toolbar, whichever of them the screen uses for
        // leaving; afterwards the activity must be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loopingVideoLoopsFourTimesThenStops() throws Exception {
        Activity activity = open("1786").get();
        BuzzFeedVideoPlayer player = playing(activity);

        // Idles up to 6.5 s into playback whatever the start position: with 200 ms already played
        // it idles 6300 ms. A 6 s video has then wrapped once, so it is still ready and back under
        // 1000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6500 - player.getCurrentPosition()));
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() < 1000);
        // 6 s a play: still playing at 29.5 s, ended at 30.5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(23));
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ExoPlayer.STATE_ENDED, player.getPlaybackState());
        // Once ended, the position rests at the video's full 6000 ms.
        assertEquals(6000, player.getCurrentPosition());
    }

    @Test
    public void unknownVideoShowsTheErrorAndRetryAsksAgain() throws Exception {
        Activity activity = open("9999").get();
        // awaitIdle repeats the lookup while idling until the error message view is in the layout.
        awaitIdle(() -> activity.findViewById(R.id.player_error_message) != null);

        assertEquals(mApp.getString(R.string.error_message_loading), text(activity, R.id.player_error_message));
        assertFalse(activity.findViewById(R.id.standalone_player_controls).isEnabled());
        activity.findViewById(R.id.player_error_button).performClick();
        // Retry must send the same video request with the same token header again, so the log
        // holds that exact line twice.
        awaitIdle(() -> Collections.frequency(mServer.requests(), "GET /v1/videos/9999 X-Token=token-1") == 2);
    }

    @Test
    public void deadPlaylistReachesThePlayerErrorAndRetry() throws Exception {
        ActivityController<StandalonePlayerActivity> screen = open("1781");
        Activity activity = screen.get();
        playing(activity);
        mServer.stop();

        // Back from the background the player is built again and fetches its playlist.
        screen.pause().resume();
        awaitIdle(() -> activity.findViewById(R.id.player_error_message) != null);
        assertEquals(mApp.getString(R.string.error_action_retry), text(activity, R.id.player_error_button_title));
    }

    @Test
    public void leftBeforeTheVideoArrivesPlaysNothingUntilItIsBack() throws Exception {
        // The gate holds the video request in AsyncTask's queue until the screen is paused.
        CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this blocked task holds back every
        // AsyncTask queued after it, the screen's video request included, until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // setup runs create, start and resume, then pause leaves the screen paused while its
        // request is still queued behind the gate.
        ActivityController<StandalonePlayerActivity> screen = Robolectric.buildActivity(StandalonePlayerActivity.class,
                StandalonePlayerActivity.getIntent(mApp, "1787")).setup().pause();
        Object fragment = screen.get().getFragmentManager().findFragmentById(R.id.standalone_player_fragment_container);
        StandalonePlayerPresenter presenter = (StandalonePlayerPresenter) field(fragment, "mStandalonePlayerPresenter");
        gate.countDown();
        // The real sleep lets the released request finish off the main thread; idling then
        // delivers its result, and a paused screen must not build a player from it.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(presenter.getVideoPlayer());

        // Resuming must build the player from the video that arrived while the screen was paused.
        screen.resume();
        playing(screen.get());
    }

    private ActivityController<StandalonePlayerActivity> open(String videoId) {
        // setup drives the activity to resumed; idling afterwards runs whatever it posted to the
        // main looper before the caller looks at it.
        ActivityController<StandalonePlayerActivity> screen = Robolectric.buildActivity(StandalonePlayerActivity.class,
                StandalonePlayerActivity.getIntent(mApp, videoId)).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Waits until the screen's player is ready and returns it. */
    private static BuzzFeedVideoPlayer playing(Activity activity) throws InterruptedException {
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.standalone_player_fragment_container);
        // The presenter is private to the fragment, so it is read by reflection under its exact
        // field name.
        StandalonePlayerPresenter presenter = (StandalonePlayerPresenter) field(fragment, "mStandalonePlayerPresenter");
        // The null check comes first so the state is only read from an existing player; the
        // condition is retried while idling until both parts hold.
        awaitIdle(() -> presenter.getVideoPlayer() != null && presenter.getVideoPlayer().getPlaybackState() == ExoPlayer.STATE_READY);
        return presenter.getVideoPlayer();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared on the fragment's concrete class; any lookup failure
            // surfaces as an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rebuiltViewPlaysTheVideoAgain() throws Exception {
        Activity activity = open("1787").get();
        playing(activity);
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.standalone_player_fragment_container);

        // commitNow runs each transaction at once: detaching tears down the fragment's view and
        // attaching builds it again, after which a ready player must come back.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        playing(activity);
    }

    @Test
    public void pauseKeyKeepsTheControlsShown() throws Exception {
        StandalonePlayerActivity activity = open("1787").get();
        BuzzFeedVideoPlayer player = playing(activity);
        // The UI is shown first so that, after the pause key and 5 s of idling, its still being
        // visible shows the pause kept it up.
        activity.requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(player.getPlayWhenReady());
        assertTrue(activity.isSystemUiVisible());
    }
}
