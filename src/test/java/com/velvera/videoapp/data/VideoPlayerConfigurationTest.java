/*
 * Exercises the VideoPlayerConfiguration singleton. Its session mute flag and position cache react
 * to how long the app stays in the background, measured on Robolectric's clock. A video that
 * InlineVideoPlayer plays to its end leaves a cached position of 0 once the player is released.
 * awayFor is the one way the tests move time: it backgrounds the activity, advances the clock, and
 * brings the activity back.
 */
package com.velvera.videoapp.data;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.application.ApplicationStartTest;
import com.velvera.videoapp.data.model.Video;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Instrumented, so the listener's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.velvera.videoapp.data")
public class VideoPlayerConfigurationTest {
    @Test
    public void timeInTheBackgroundClearsPositionsThenResetsMute() {
        ApplicationStartTest.start();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        VideoPlayerConfiguration configuration = VideoPlayerConfiguration.getInstance();
        // Muted is the starting state; it is switched off here so that a later reset shows as a
        // change.
        assertTrue(configuration.isSessionAudioMuted());
        configuration.setSessionAudioMuted(false);
        configuration.getPositionCache().putEntry("video", 1234);

        // After 4 minutes away the position survives. Six more minutes clear it while mute stays
        // off, and 21 more turn mute back on, so the two resets need different lengths of absence.
        awayFor(activity, 4);
        assertEquals(1234, configuration.getPositionCache().getEntry("video"));
        awayFor(activity, 6);
        assertEquals(0, configuration.getPositionCache().getEntry("video"));
        assertFalse(configuration.isSessionAudioMuted());
        awayFor(activity, 21);
        assertTrue(configuration.isSessionAudioMuted());
    }

    @Test
    public void aVideoPlayedToItsEndStartsFromZeroAfterItsPlayerIsReleased() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            ApplicationStartTest.start();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The screens hand analytics the video they play; its start event reads it.
            Analytics.getInstance().setVideo(new Video());
            InlineVideoPlayer player = new InlineVideoPlayer(activity);
            // The HLS playlist is served by the local server, so the whole stream comes from it.
            player.setVideoSource(new BuzzFeedVideo.Builder("1786", server.baseUrl() + "media/1786.m3u8")
                    .withType(VideoType.HLS).build());
            // A SurfaceTexture gives the player a surface to render to.
            player.setSurfaceTexture(new SurfaceTexture(0));
            player.play();
            // PhoneStart.await runs the main looper for up to 20 s until the player reports
            // STATE_ENDED.
            PhoneStart.await(() -> player.getPlayer().getPlaybackState() == ExoPlayer.STATE_ENDED);

            player.releasePlayer();
            // A position of 0 for "1786" means a replay of the ended video starts from the
            // beginning.
            assertEquals(0, VideoPlayerConfiguration.getInstance().getPositionCache().getEntry("1786"));
        } finally {
            server.stop();
        }
    }

    private static void awayFor(ActivityController<Activity> activity, int minutes) {
        // Pausing and stopping the only activity puts the app in the background before the clock
        // moves.
        activity.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        activity.restart().resume();
    }
}
