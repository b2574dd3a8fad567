package com.velvera.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.toolkit.dustbuster.Dustbuster;
import com.velvera.videoapp.application.ApplicationStartTest;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.network.VideoApiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app's start (README): the local API server, the endpoint setting pointed at it, the
 * LAUNCHER activity of the phone manifest started; prints the texts on screen once the feed is
 * in and writes target/screens/phone.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            Activity activity = launch(server);
            View feed = activity.findViewById(R.id.recyclerView);
            await(() -> feed.isShown() && ((ViewGroup) feed).getChildCount() > 0);
            // Images arrive from the server on Glide's threads.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            screenshot(activity, "phone");
        } finally {
            server.stop();
        }
    }

    /** Starts the application with its settings pointed at the server. */
    public static BuzzFeedVideoApplication startOn(LocalApiServer server) throws Exception {
        BuzzFeedVideoApplication app = ApplicationStartTest.start();
        // The endpoint setting (KEY_REQUEST_ENDPOINT_release), through the app's own setter.
        VideoApiConfiguration.getInstance(app).setEndPoint(server.baseUrl());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Dustbuster.KEY_EVENTS_URL, server.baseUrl() + "events").commit();
        // The app changes its endpoint by restarting the process; here the process-wide provider
        // made by an earlier test for another server is dropped instead.
        Field provider = VideoProvider.class.getDeclaredField("sInstance");
        provider.setAccessible(true);
        provider.set(null, null);
        return app;
    }

    /** Starts the application and the manifest's LAUNCHER activity against the server. */
    public static Activity launch(LocalApiServer server) throws Exception {
        BuzzFeedVideoApplication app = startOn(server);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Prints the texts on screen and writes target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the images' cross-fades; the second shows them done.
        screen.draw(new Canvas(bitmap));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Runs the main looper, without moving the clock, until the condition holds (5 s at most):
     * requests and playlists are fetched on background threads and answer on the main looper.
     */
    public static void awaitIdle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main thread until the condition holds (20 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The non-empty texts of the TextViews on screen under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
