package com.velvera.videoapp.data;

import android.content.Context;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.ShowDetailPage;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.network.VideoApiConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.Consumer;

import retrofit.RetrofitError;

import static com.velvera.videoapp.data.model.PageModelHelper.hasNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The provider's asynchronous calls, as the screens make them, against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class BFVideoProviderTest {

    private LocalApiServer mServer;
    private BFVideoProvider mProvider;

    @Before
    public void setUp() {
        mServer = LocalApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The endpoint setting (KEY_REQUEST_ENDPOINT_release); a new endpoint drops the stored token.
        VideoApiConfiguration.getInstance(context).setEndPoint(mServer.baseUrl());
        mProvider = new BFVideoProvider(context);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void feedPagesUntilNextPageUrlEndsWithOneToken() throws Exception {
        FeedPage first = new Result<FeedPage>().of(c -> mProvider.getFeedPage(1, c)).mData;
        FeedPage second = new Result<FeedPage>().of(c -> mProvider.getFeedPage(2, c)).mData;

        assertEquals(3, first.posts.size());
        assertEquals("1790", first.introVideo.getId());
        assertTrue(hasNext(first));
        assertEquals(2, second.posts.size());
        assertFalse(hasNext(second));
        assertEquals(Arrays.asList("POST /v1/accounts", "GET /v1/posts/feed?page=1 X-Token=token-1",
                "GET /v1/posts/feed?page=2 X-Token=token-1"), mServer.requests());
    }

    @Test
    public void showsShowPagesAndVideosById() throws Exception {
        Show show = new Result<Show>().of(c -> mProvider.getShowById("4", c)).mData;
        ShowDetailPage first = new Result<ShowDetailPage>().of(c -> mProvider.getShowDetailPage("1", 1, c)).mData;
        ShowDetailPage second = new Result<ShowDetailPage>().of(c -> mProvider.getShowDetailPage("1", 2, c)).mData;
        ShowCollection discover = new Result<ShowCollection>().of(c -> mProvider.getShowCollection(c)).mData;
        Video video = new Result<Video>().of(c -> mProvider.getVideoById("1788", c)).mData;

        assertEquals("Northwind Travel", show.getBrand().name);
        assertEquals(3, first.videos.size());
        assertTrue(hasNext(first));
        assertEquals(1, second.videos.size());
        assertFalse(hasNext(second));
        assertEquals("1", second.videos.get(0).getShow().getId());
        assertEquals(4, discover.getShows().size());
        assertEquals("Night Train", video.getTitle());
        assertEquals(1457427600000L, video.getCreatedAt().getTime());
    }

    @Test
    public void unknownIdAndPagePastTheEndReachTheErrorPath() throws Exception {
        Throwable unknownId = new Result<Video>().of(c -> mProvider.getVideoById("9999", c)).mError;
        Throwable pastLastPage = new Result<FeedPage>().of(c -> mProvider.getFeedPage(3, c)).mError;

        // An HTTP error, which RetrofitErrorHandler leaves to the general server error message.
        assertEquals(RetrofitError.Kind.HTTP, ((RetrofitError) unknownId).getKind());
        assertEquals(404, ((RetrofitError) unknownId).getResponse().getStatus());
        assertTrue(pastLastPage instanceof BadResponseException);
    }

    /** A screen's callback: runs the main looper until the provider answers. */
    private static class Result<T> implements VideoProvider.Callback<T> {
        T mData;
        Throwable mError;
        boolean mDone;

        Result<T> of(Consumer<VideoProvider.Callback<T>> call) throws InterruptedException {
            call.accept(this);
            for (int i = 0; i < 1000 && !mDone; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no answer", mDone);
            return this;
        }

        @Override
        public void onDataRetrieved(T data) {
            mData = data;
            mDone = true;
        }

        @Override
        public void onError(Throwable error) {
            mError = error;
            mDone = true;
        }
    }
}
