/*
 * Checks when the app refreshes its cache from the server and how it reads the data. An activity
 * start refreshes only when the cache is stale, and the periodic refresh runs only while an
 * activity stays started. A failed refresh keeps the cached rows and is reported to observers,
 * timestamps are read as UTC, and the parser handles empty arrays and a video's collection ids.
 * Refreshes are counted from the local server's request log.
 */
package com.velvera.video;

import android.app.Activity;

import com.fasterxml.jackson.core.JsonFactory;
import com.j256.ormlite.dao.Dao;
import com.velvera.library.database.BFObjectMapper;
import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.Video;
import com.velvera.video.data.BFVideoManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class RefreshScheduleTest extends TvTest {

    private int channelRequests() {
        int count = 0;
        for (String request : server.requests()) {
            // Only channel list requests count as refreshes; the token request and image fetches
            // are left out.
            count += request.startsWith("GET /v1/channels") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aStaleCacheRefreshesOnTheNextActivityStartAndAFreshOneDoesNot() throws Exception {
        ActivityController<Activity> first = launch();
        first.pause().stop();
        ActivityController<Activity> second = launch(); // fresh: no refresh
        second.pause().stop();
        // One channel request across two launches: only the first start fetched.
        assertEquals(1, channelRequests());

        // 16 minutes with no activity started: the periodic refresh does not run
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertEquals(1, channelRequests());

        // Sixteen minutes after the last fetch the cache counts as stale, so this start fetches
        // again.
        launch(); // stale: refreshes
        assertEquals(2, channelRequests());
    }

    @Test
    public void aFailedRefreshKeepsTheRowsAndTellsTheObservers() throws Exception {
        launch(); // stays started, so the refresh repeats every 15 minutes
        final List<Boolean> results = new ArrayList<>();
        BFVideoManager.Observer observer = new BFVideoManager.ObserverAdapter() {
            @Override
            public void onUpdateCacheCompleted(boolean success, String message) {
                results.add(success);
            }
        };
        BFVideoManager.getInstance().addWeakObserver(observer);
        // With the server down, the next periodic refresh fails.
        server.stop();

        // Advancing 15 minutes of looper time brings the repeating refresh round.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        waitFor(() -> results.contains(false)); // the failed refresh is reported, whatever came before it
        // The 4 channels and 19 collection videos from the first refresh survive the failed one.
        assertEquals(4, BFVideoManager.getInstance().getCollections().size());
        assertEquals(19, BFVideoManager.getInstance().getAllCollectionVideos().size());
    }

    @Test
    public void timesAreReadAsUtcOnADeviceInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In a zone off UTC, reading the server's times as local would land on other instants,
        // which the exact-instant queries below would not match.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            launch();
            Dao<Video, String> videos = BFVideoApp.getDatabaseHelper().getDao(Video.class);
            Dao<Collection, String> channels = BFVideoApp.getDatabaseHelper().getDao(Collection.class);
            // video 1781 was created at 2016-03-01T09:00:00Z, channel c1 at 2016-01-01T08:00:00Z
            assertEquals(1, videos.queryBuilder().where().eq("createdAt", new Date(1456822800000L)).countOf());
            assertEquals(1, channels.queryBuilder().where().eq("createdAt", new Date(1451635200000L)).countOf());
        } finally {
            // Restored in finally so the changed zone does not outlive the test, even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theParserReadsEmptyListsAndAVideosCollectionIds() throws Exception {
        BFObjectMapper mapper = new BFObjectMapper();
        JsonFactory json = new JsonFactory();
        ExecutorService parser = Executors.newSingleThreadExecutor(); // so a parse that never ends fails the test
        // An empty array must give an empty list; the 5-second get turns a parse that never ends
        // into a TimeoutException.
        assertEquals(0, parser.submit(() -> mapper.parseCollectionList(json.createParser("[]"))).get(5, TimeUnit.SECONDS).size());
        assertEquals(0, parser.submit(() -> mapper.parseVideoList(json.createParser("[]"))).get(5, TimeUnit.SECONDS).size());
        // The collections field keeps the ids in input order.
        assertEquals(Arrays.asList("c1", "c4"), mapper.parseVideoList(json.createParser(
                "[{\"id\": \"1781\", \"collections\": [\"c1\", \"c4\"]}]")).get(0).collections);
    }
}
