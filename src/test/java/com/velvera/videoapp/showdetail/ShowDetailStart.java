package com.velvera.videoapp.showdetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.R;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show screen's start run (README): opens show 1 of the local API server as the Shows grid
 * does, prints the texts on screen once its cover and videos are in and writes
 * target/screens/showdetail.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowDetailStart {

    @Test
    public void start() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            BuzzFeedVideoApplication app = ApplicationStartTest.start();
            new ProgressBar(app);
            VideoApiConfiguration.getInstance(app).setEndPoint(server.baseUrl());
            Field provider = VideoProvider.class.getDeclaredField("sInstance");
            provider.setAccessible(true);
            provider.set(null, null);
            ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class,
                    ShowDetailActivity.getIntent(app, VideoProvider.getInstance(app).getShowById("1"), false))
                    .setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            ImageView cover = (ImageView) activity.findViewById(R.id.show_cover);
            for (int i = 0; i < 400 && (list.getChildCount() < 2 || cover.getDrawable() == null); i++) {
                Thread.sleep(25);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            assertTrue(list.getChildCount() >= 2 && cover.getDrawable() != null);

            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // A first frame starts Glide's cross-fades; the second shows them done.
            screen.draw(new Canvas(bitmap));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screens/showdetail.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
