package com.velvera.video;

import android.app.Activity;

import com.velvera.video.data.BFVideoManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RefreshScheduleTest extends TvTest {

    private int channelRequests() {
        int count = 0;
        for (String request : server.requests()) {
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
        assertEquals(1, channelRequests());

        // 16 minutes with no activity started: the periodic refresh does not run
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertEquals(1, channelRequests());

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
        server.stop();

        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        waitFor(() -> !results.isEmpty());
        assertFalse(results.get(0));
        assertEquals(4, BFVideoManager.getInstance().getCollections().size());
        assertEquals(19, BFVideoManager.getInstance().getAllCollectionVideos().size());
    }
}
