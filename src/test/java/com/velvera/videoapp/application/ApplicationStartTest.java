/*
 * Starts the manifest's Application, which other tests reuse through start(), and checks what that
 * start leaves behind: a stored version code, a tracker, and push notifications off for the user.
 * It also checks foreground and background callbacks that follow activity lifecycles, Timber
 * output landing in rolling log files, and click logging on a view whose id has no resource entry.
 * start() must come before anything that needs the Application, because under LazyApplication the
 * first getApplication() call is what creates it and runs onCreate.
 */
package com.velvera.videoapp.application;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ProgressBar;

import com.urbanairship.UAirship;
import com.velvera.toolkit.tracker.BuzzFeedTracker;
import com.velvera.videoapp.logging.FileLogDebugTree;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplicationStartTest {
    /**
     * Starts the manifest's Application as a device without Play services does: install-time
     * permissions are granted before onCreate (Robolectric grants none by itself), and Play
     * services' advertising-id service cannot be bound (Robolectric binds any service, with a null
     * binder).
     */
    public static BuzzFeedVideoApplication start() {
        // Granted before the getApplication() call below, which creates the Application and runs
        // its onCreate under LazyApplication.
        Shadows.shadowOf(new ContextWrapper(null)).grantPermissions(0,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        BuzzFeedVideoApplication app = (BuzzFeedVideoApplication) RuntimeEnvironment.getApplication();
        // Binding a service for this action now fails instead of succeeding with a null binder.
        Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Host quirk: appcompat 23.2.1's TintResources gets the JVM's class loader, which under
        // Robolectric cannot make the spinner's framework drawable; a spinner made once on the
        // application's resources leaves its constructor cached for every activity.
        new ProgressBar(app);
        return app;
    }

    @Test
    public void startsWholeFromTheManifest() {
        BuzzFeedVideoApplication app = start();
        assertEquals(10110, PrefUtils.getStoredVersionCode(app));
        assertNotNull(BuzzFeedTracker.getInstance().getTracker());
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    @Test
    public void foregroundAndBackgroundFollowTheTrackedActivity() {
        final List<String> states = new ArrayList<>();
        start().registerActivityLifecycleCallbacks(new ApplicationStateCallbacks() {
            @Override
            public void onApplicationEnterForeground() {
                states.add("foreground");
            }

            @Override
            public void onApplicationEnterBackground() {
                states.add("background");
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Trace: first is paused but still started when second starts, and it is stopped only
        // afterwards, so the count of started activities never reaches zero and only one
        // "foreground" is recorded.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertEquals(Collections.singletonList("foreground"), states);
        // Stopping second leaves no started activity, giving "background"; restart() starts it
        // again, giving the second "foreground".
        second.pause().stop();
        second.restart();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), states);
    }

    @Test
    public void fileLogTreeWritesRollingFiles() throws Exception {
        BuzzFeedVideoApplication app = start();
        File dir = new File(FileLogDebugTree.getLogDirectory(app));
        Timber.w("written to the log file");
        // Polled, since the file may be written after Timber.w returns.
        awaitFile(new File(dir, "fileLog.txt"), "written to the log file");

        // Built with "1KB"; the loop below writes 100 lines of over 40 characters each, more than
        // 4 KB in all, so the log must roll over into fileLog1.txt.
        new FileLogDebugTree(app, "1KB");
        for (int i = 0; i < 100; i++) {
            Timber.w("line %d of a log that outgrows one kilobyte", i);
        }
        awaitFile(new File(dir, "fileLog1.txt"), "of a log that outgrows");
    }

    @Test
    public void clickOnAViewWithAGeneratedIdIsLogged() {
        View view = new View(start());
        // A generated id has no resource entry, so its name cannot be looked up from resources.
        view.setId(View.generateViewId());
        view.setOnClickListener(UserStepLogger::logClickEvent);
        // Passes as long as logClickEvent returns without throwing; performClick is true only when
        // a listener ran.
        assertTrue(view.performClick());
    }

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s), rereading the whole file as UTF-8 each
     * time, and fails naming the file and the missing text.
     */
    private static void awaitFile(File file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(file + " lacks: " + text);
    }
}
