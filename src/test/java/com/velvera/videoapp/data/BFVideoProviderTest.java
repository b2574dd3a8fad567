/*
 * mServer and mProvider are made fresh for every test, and the server is stopped after it. Result
 * is the callback each test hands to the provider or FeedModel. Its of() makes the call and runs
 * the main looper until onDataRetrieved or onError fires, so every answer is read on the test
 * thread after it arrives. The tests cover a page request past the feed's end and callbacks that
 * load again from inside onError and onDataRetrieved.
 */
package com.velvera.videoapp.data;

import android.content.Context;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.data.model.PageModel;
import com.velvera.videoapp.data.network.VideoApiConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    public void pagePastTheEndReachesTheErrorPath() throws Exception {
        // Page 3 must land on onError with the exception, not on onDataRetrieved.
        Throwable pastLastPage = new Result<FeedPage>().of(c -> mProvider.getFeedPage(3, c)).mError;

        assertTrue(pastLastPage instanceof BadResponseException);
    }

    @Test
    public void feedModelCallbacksThatLoadAgainGetTheirOwnAnswers() throws Exception {
        int port = Integer.parseInt(mServer.baseUrl().split("[:/]")[4]);
        // With the server down, the first loads fail; the kept port lets a new server answer at
        // the same endpoint later.
        mServer.stop();
        // startOn only reads the stopped server's base URL, so the model is built against an
        // endpoint that nothing serves yet.
        FeedModel model = new FeedModel(PhoneStart.startOn(mServer));
        // A retry from onError, then the next page asked for from onDataRetrieved.
        Result<PageModel> retry = new Result<>();
        new Result<PageModel>() {
            @Override
            public void onError(Throwable error) {
                super.onError(error);
                model.loadNextPage(retry);
            }
        }.of(model::loadNextPage);
        // The empty call adds no request; it only waits for the retry issued from onError, which
        // also fails while the server is down.
        assertNotNull(retry.of(c -> { }).mError);

        mServer = LocalApiServer.start(port);
        Result<PageModel> next = new Result<>();
        new Result<PageModel>() {
            @Override
            public void onDataRetrieved(PageModel data) {
                super.onDataRetrieved(data);
                model.loadNextPage(next);
            }
        }.of(model::loadNextPage);
        // Page 2 coming after the first success shows the two failed tries did not advance the
        // page count.
        assertEquals(2, next.of(c -> { }).mData.pageNumber);
    }

    /** A screen's callback: runs the main looper until the provider answers. */
    private static class Result<T> implements VideoProvider.Callback<T> {
        T mData;
        Throwable mError;
        boolean mDone;

        /**
         * Waits up to 1000 rounds of a looper idle and a 10 ms sleep, about 10 s, and fails with
         * "no answer" if neither callback ran.
         */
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
