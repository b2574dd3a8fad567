package com.velvera.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.view.CollectionListFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The TV app's start run (README): starts it from its manifest against the local API server,
 * prints the browse rows and writes target/screens/tv.png. As a test: the start's refresh asks
 * for a token, fetches the channels with it and keeps both.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart extends TvTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        assertEquals("POST /v1/accounts", server.requests().get(0));
        assertEquals("GET /v1/channels X-Token=token-1", server.requests().get(1));
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(activity).getString("X_TOKEN", null));
        assertEquals(4, BFVideoApp.getDatabaseHelper().getDao(Collection.class).countOf());
        assertEquals(19, BFVideoApp.getDatabaseHelper().getDao(CollectionVideo.class).countOf());

        ObjectAdapter rows = ((CollectionListFragment) activity.getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG)).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            System.out.println("row: " + row.getHeaderItem().getName() + " (" + row.getAdapter().size() + " cards)");
        }
        waitFor(() -> server.requests().size() >= 7); // the images of the cards in sight
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20); // and their arrival
            idle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/tv.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
