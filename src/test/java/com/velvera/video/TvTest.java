package com.velvera.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.velvera.library.network.BFVideoApiClient;
import com.velvera.library.network.YouTubeUtil;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.video.data.BFVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the TV tests: each runs as a fresh process of the TV app against the local API server.
 * The app is created when a test first needs it, after the settings point it at the server.
 */
@RunWith(FreshProcessRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = "com.velvera.video.") // the app reads the clock Robolectric runs
public abstract class TvTest {
    protected LocalApiServer server;

    @Before
    public void startServer() {
        server = LocalApiServer.start();
        BFVideoApiClient.Domain.PROD = server.baseUrl();
        YouTubeUtil.THUMBNAIL_HOST = server.baseUrl() + "vi/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the LEANBACK_LAUNCHER activity of the TV manifest, then waits for the refresh. */
    protected static ActivityController<Activity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        ActivityController<Activity> launcher = start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        waitForRefresh();
        return launcher;
    }

    protected static void waitForRefresh() throws Exception {
        waitFor(() -> !BFVideoManager.getInstance().isUpdatingCache());
    }

    /** Starts (up to resumed) the activity an intent names, as Android delivers it. */
    protected static ActivityController<Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds; background work posts its results there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.call());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
