package com.velvera.videoapp.framework.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.ui.view.PlayerErrorView;
import com.velvera.videoapp.ui.view.VideoSurfaceContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static com.velvera.videoapp.PhoneStart.startOn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's presenter playing a card's TextureView, as FeedVideoTargetCoordinator drives it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedVideoPlayerPresenterTest {

    @Test
    public void audioCapabilityChangeRebuildsThePlayerOnTheSameSurfaceAndPosition() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        BuzzFeedVideoApplication app = startOn(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSurfaceContainer card = new VideoSurfaceContainer(activity);
        activity.setContentView(card);
        // Robolectric draws nothing: the card's texture is handed to its TextureView by hand.
        card.getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        Video video = new Video();
        video.setId("1781");
        video.setVideoUrl(server.baseUrl() + "media/1781.m3u8");

        FeedVideoPlayerPresenter presenter = new FeedVideoPlayerPresenter();
        presenter.setErrorView(new PlayerErrorView(activity));
        presenter.setContent(video);
        presenter.setVideoTarget(card);
        presenter.onFragmentResume(null);
        presenter.playWhenVideoTargetReady();
        awaitIdle(() -> presenter.getVideoPlayer().getPlaybackState() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        BuzzFeedVideoPlayer first = presenter.getVideoPlayer();

        // An HDMI sink with surround sound is plugged in.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
                .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {AudioFormat.ENCODING_AC3})
                .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6));
        shadowOf(getMainLooper()).idle();

        BuzzFeedVideoPlayer rebuilt = presenter.getVideoPlayer();
        assertNotSame(first, rebuilt);
        assertNotNull(rebuilt.getSurface());
        awaitIdle(() -> rebuilt.getPlaybackState() == 4);
        // The position cache (keyed by the content URL) brings the new player back to 0:05.
        assertTrue(rebuilt.getCurrentPosition() >= 5000);
        server.stop();
    }
}
