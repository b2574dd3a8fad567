/*
 * Plays videos from the Comedy row and checks how the player moves through the channel. An
 * uploaded video plays in the VideoView, a YouTube video is handed to another app for a result,
 * and on return a countdown screen leads to the next video. play launches the app and clicks a
 * card; videoUrl reads the expected stream URL from the manager's cache.
 */
package com.velvera.video;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import androidx.leanback.widget.ListRow;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.view.CollectionListFragment;
import com.velvera.video.view.VideoTransitionFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends TvTest {

    /** Clicks a card of the Comedy row (a youtube, a vine and an upload video) and plays it. */
    private ActivityController<Activity> play(int card) throws Exception {
        Activity activity = launch().get();
        CollectionListFragment browse = (CollectionListFragment) activity.getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG);
        ListRow comedy = (ListRow) browse.getAdapter().get(1);
        browse.getOnItemViewClickedListener().onItemClicked(null, comedy.getAdapter().get(card), null, comedy);
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private static String videoUrl(String collectionVideoId) {
        return BFVideoManager.getInstance().getCollectionVideo(collectionVideoId).getVideo().getVideoUrl();
    }

    @Test
    public void aClickedCardPlaysAndTheChannelGoesOnPastTheVineAndAroundToItsStart() throws Exception {
        Activity player = play(2).get();
        VideoView view = (VideoView) player.findViewById(R.id.videoView);
        assertEquals(videoUrl("c2_1781"), shadowOf(view).getVideoURIString());

        // Completion is fired by hand, ending card 2 so the player moves on through the channel.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        // Past the last card the player wraps to card 0, the YouTube video, which it starts for a
        // result.
        Intent youtube = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals("https://www.youtube.com/watch?v=qA1b2C3d4E5", youtube.getDataString());
        shadowOf(player).receiveResult(youtube, Activity.RESULT_OK, null);
        // With the middle card skipped, nothing is left after the YouTube video, so the player
        // finishes.
        assertTrue(player.isFinishing()); // the vine video is not queued
    }

    @Test
    public void aYoutubeVideoOpensTheYoutubeAppAndOnReturnTheCountdownLoadsTheNext() throws Exception {
        ActivityController<Activity> controller = play(0);
        Activity player = controller.get();
        Intent youtube = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals("https://www.youtube.com/watch?v=qA1b2C3d4E5", youtube.getDataString());

        // The player stops and restarts as it would behind the other app, and the result arrives
        // before resume, the order Android delivers it in.
        controller.pause().stop().restart();
        shadowOf(player).receiveResult(youtube, Activity.RESULT_OK, null);
        controller.resume();
        // Idling runs the work posted on resume, which shows the countdown screen.
        idle();
        assertNotNull(player.getFragmentManager().findFragmentByTag(VideoTransitionFragment.TAG));

        // Ten seconds of looper time run the countdown out; the transition screen goes and the
        // next card, c2_1781, loads into the VideoView.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(player.getFragmentManager().findFragmentByTag(VideoTransitionFragment.TAG));
        VideoView view = (VideoView) player.findViewById(R.id.videoView);
        assertEquals(videoUrl("c2_1781"), shadowOf(view).getVideoURIString());
    }
}
