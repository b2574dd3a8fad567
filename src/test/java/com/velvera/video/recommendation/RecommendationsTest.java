/*
 * Checks that recommendation cards get posted. After launch(), the service intent the app started
 * is replayed through a Robolectric ServiceController. The test waits for the service to stop
 * itself, then reads every notification from the shadow NotificationManager. Each must be a
 * recommendation whose content intent opens VideoPlaybackActivity, and the three must name three
 * different videos.
 */
package com.velvera.video.recommendation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvera.video.TvTest;
import com.velvera.video.view.BaseActivity;
import com.velvera.video.view.VideoPlaybackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecommendationsTest extends TvTest {

    @Test
    public void postsThreeRandomVideosAsCardsThatOpenPlayback() throws Exception {
        launch();
        // the browse screen asked for them
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<UpdateRecommendationsService> service =
                Robolectric.buildService(UpdateRecommendationsService.class, intent).create();
        // Flags 0 and start id 1; create() alone does not run onStartCommand, so nothing is posted
        // without this call.
        service.startCommand(0, 1);
        // Cards are read only once the service has stopped itself, which marks the end of its
        // work.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> cards = shadowOf(manager).getAllNotifications();
        assertEquals(3, cards.size());
        Set<String> videos = new HashSet<>();
        for (Notification card : cards) {
            assertEquals(Notification.CATEGORY_RECOMMENDATION, card.category);
            // getSavedIntent returns the Intent wrapped in the card's PendingIntent.
            Intent play = shadowOf(card.contentIntent).getSavedIntent();
            assertEquals(VideoPlaybackActivity.class.getName(), play.getComponent().getClassName());
            videos.add(play.getStringExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID));
        }
        // The set drops duplicates, so a size of 3 means no video was picked twice.
        assertEquals(3, videos.size());
    }
}
