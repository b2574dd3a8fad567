/*
 * Runs the phone app against a LocalApiServer, switches Explore to its second tab and taps the
 * first child of the show grid. It then builds the show screen from the intent that tap recorded.
 * The run waits until the screen's list holds at least two rows and its cover image has a
 * drawable, then passes the activity to PhoneStart.screenshot. The server is stopped in the
 * finally block even when a wait or lookup throws.
 */
package com.velvera.videoapp.showdetail;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The show screen's start run (README): the phone start, then the first show of the Shows grid
 * opened as a tap opens it; prints the texts on screen once its cover and videos are in and
 * writes target/screens/showdetail.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowDetailStart {

    @Test
    public void start() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            Activity explore = PhoneStart.launch(server);
            ((TabLayout) explore.findViewById(R.id.explore_tabs)).getTabAt(1).select();
            RecyclerView grid = (RecyclerView) explore.findViewById(R.id.showcollection_recyclerview);
            PhoneStart.await(() -> grid.isShown() && grid.getChildCount() > 0);
            grid.getChildAt(0).performClick();
            // Robolectric records the started intent instead of launching it, so the show screen
            // is built by hand from this intent below; getNextStartedActivity gives null if the
            // tap started nothing.
            Intent intent = shadowOf(explore).getNextStartedActivity();

            Activity activity = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            ImageView cover = (ImageView) activity.findViewById(R.id.show_cover);
            PhoneStart.await(() -> list.getChildCount() >= 2 && cover.getDrawable() != null);
            PhoneStart.screenshot(activity, "showdetail");
        } finally {
            server.stop();
        }
    }
}
