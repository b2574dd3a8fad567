/*
 * Posts up to three recommendation notifications, each built from a randomly chosen collection
 * video with a thumbnail loaded at a fixed card size. onHandleIntent builds the cards at once if
 * the video manager reports its cache as updated. Otherwise it registers this service as a weak
 * observer and starts a cache refresh if none is running. onUpdateCacheCompleted then builds the
 * cards on an AsyncTask when the refresh succeeded, and unregisters the observer whether or not it
 * did. The notification manager is fetched on first use and kept in a field.
 */
package com.velvera.video.recommendation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.library.network.YouTubeUtil;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.utils.BFLog;
import com.velvera.video.view.BaseActivity;
import com.velvera.video.view.VideoPlaybackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class UpdateRecommendationsService extends IntentService implements BFVideoManager.Observer {

    private static final String TAG = "RecommendationsService";
    /**
     * Caps the number of cards and drives their ids and priorities: with 3, the cards get ids 1,
     * 2, 3 and priorities 2, 1, 0.
     */
    private static final int MAX_RECOMMENDATIONS = 3;
    /**
     * Pixel size Glide decodes each thumbnail to before it is attached to a card.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    /**
     * Looked up lazily in createAndSendRecommendation and reused on later calls.
     */
    private NotificationManager mNotificationManager;

    public UpdateRecommendationsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BFLog.d(this, "Updating recommendation cards");

        // When the cache is not ready, the cards are built later in onUpdateCacheCompleted instead
        // of here. The observer is added even while a refresh is already running, so it hears
        // about that refresh ending, and the isUpdatingCache check keeps a second refresh from
        // starting.
        if (!BFVideoManager.getInstance().isCacheUpdated()) {
            //need to update cache
            BFVideoManager.getInstance().addWeakObserver(this);
            if (!BFVideoManager.getInstance().isUpdatingCache()) {
                BFVideoManager.getInstance().refreshCache();
            }
        } else {
            createAndSendRecommendation();
        }
    }


    /**
     * Does nothing when the manager returns null. Otherwise it shuffles a copy of all collection
     * videos and posts a card for each of the first MAX_RECOMMENDATIONS. It blocks on each image
     * load, so it runs on a worker thread.
     */
    private void createAndSendRecommendation() {
        List<CollectionVideo> videos = BFVideoManager.getInstance().getAllCollectionVideos();

        if (videos != null) {
            // Shuffling this copy leaves the list the manager returned in its original order.
            List<CollectionVideo> recommendation = new ArrayList<>(videos);
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            }

            // One builder serves every pass of the loop. Each pass sets background, id, priority,
            // title, description, intent and bitmap again before build, so one card's values are
            // replaced for the next.
            RecommendationBuilder builder = new RecommendationBuilder()
                    .setContext(getApplicationContext())
                    .setSmallIcon(R.drawable.bf_favicon);
            Collections.shuffle(recommendation);
            // Stops at the shorter of the list and the cap: two videos give two cards, and an
            // empty list gives none.
            for (int i = 0; i < recommendation.size() && i < MAX_RECOMMENDATIONS; i++) {
                CollectionVideo cv = recommendation.get(i);
                Video v = cv.getVideo();
                String url = v.getThumbnailUrl();
                // Videos whose source is "youtube" use a medium-quality thumbnail URL built from
                // their external id instead of the stored thumbnail URL.
                if (v.getSource().equals("youtube")) {
                    url = YouTubeUtil.buildMediumQualityThumbnail(v.getExternalId());
                }
                String appName = getResources().getString(R.string.app_name);

                // Notification ids 1 to MAX_RECOMMENDATIONS are reused on every run, so posting
                // again replaces the cards from the previous run instead of adding more.
                RecommendationBuilder notificationBuilder = builder
                        .setBackground(url)
                        .setId(i + 1)
                        .setPriority(MAX_RECOMMENDATIONS - i - 1)
                        .setTitle(v.getTitle())
                        .setDescription(appName)
                        .setIntent(buildPendingIntent(cv));

                try {
                    // get() blocks until Glide has loaded and resized the image, which is why this
                    // method is only called from onHandleIntent's worker thread or an AsyncTask
                    // background thread.
                    Bitmap bitmap = Glide.with(getApplicationContext())
                            .load(url)
                            .asBitmap()
                            .into(CARD_WIDTH, CARD_HEIGHT).get();

                    notificationBuilder.setBitmap(bitmap);

                    Notification notification = notificationBuilder.build();

                    mNotificationManager.notify(i + 1, notification);
                } catch (InterruptedException | ExecutionException e) {
                    BFLog.d(this, "Could not create recommendation: " + e);
                }
            }
        }
    }

    /**
     * The pending intent opens VideoPlaybackActivity for the given collection video on top of its
     * declared parent stack. Its action is set to the collection video id, so the intents of
     * different cards differ. Because of that, request code 0 with FLAG_UPDATE_CURRENT does not
     * make one card reuse another card's extras.
     */
    private PendingIntent buildPendingIntent(CollectionVideo collectionVideo) {

        Intent detailsIntent = new Intent(this, VideoPlaybackActivity.class);
        detailsIntent.putExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID,
                collectionVideo.getId());

        // TaskStackBuilder constructs the new task that starts the required activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(VideoPlaybackActivity.class);

        stackBuilder.addNextIntent(detailsIntent);
        detailsIntent.setAction(collectionVideo.getId());
        return stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * On success, builds the cards on a background AsyncTask because building blocks on image
     * loads. On failure, no cards are posted. The observer is removed in both cases, so a later
     * cache refresh does not post cards again through this instance.
     */
    @Override
    public void onUpdateCacheCompleted(boolean success, String message) {

        if (success) {
            //do work in background, calls createAndSendRecommendation
            new UpdateRecommendationsTask().execute();
        }

        BFVideoManager.getInstance().removeObserver(this);

    }

    /**
     * Runs createAndSendRecommendation off the main thread after a cache refresh completes.
     */
    private class UpdateRecommendationsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            createAndSendRecommendation();
            return true;
        }
    }
}
