/*
 * Checks where links in the app's scheme lead. open builds a browsable VIEW intent and confirms
 * the package manager resolves it to DeepLinkActivity. It then runs that activity and returns the
 * intents it started, which tests inspect or build into activities. exploreTab builds
 * ExploreActivity from an intent and reads its pager's current item, so the tab a link opened on
 * can be compared.
 */
package com.velvera.videoapp.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.showdetail.ShowDetailActivity;
import com.velvera.videoapp.standaloneplayer.StandalonePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.awaitIdle;
import static com.velvera.videoapp.PhoneStart.startOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links in the app's own scheme, delivered to the activity the manifest resolves them to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinkActivityTest {
    private LocalApiServer mServer;
    private BuzzFeedVideoApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = LocalApiServer.start();
        mApp = startOn(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void feedAndDiscoverOpenExploreOnTheirTabs() {
        assertEquals(0, exploreTab(open("velvera-video://feed").get(0)));
        assertEquals(1, exploreTab(open("velvera-video://discover").get(0)));
    }

    @Test
    public void videoLinkPlaysTheVideoOverExplore() throws Exception {
        List<Intent> stack = open("velvera-video://videos/1782");

        assertEquals(ExploreActivity.class.getName(), stack.get(0).getComponent().getClassName());
        Intent top = stack.get(stack.size() - 1);
        StandalonePlayerActivity player = Robolectric.buildActivity(StandalonePlayerActivity.class, top).setup().get();
        // Enabled controls mark the video as loaded before the title is read.
        awaitIdle(() -> player.findViewById(R.id.standalone_player_controls).isEnabled());
        assertEquals("One-Pan Pasta", ((TextView) player.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void showLinkFetchesTheShowAndOpensItsPageOverExplore() throws Exception {
        List<Intent> stack = open("velvera-video://shows/4");
        // The show link needs a server fetch first, so the queue is drained again on every check
        // until something has been started.
        awaitIdle(() -> collect(stack) && !stack.isEmpty());

        assertEquals(ExploreActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(ShowDetailActivity.class.getName(),
                stack.get(stack.size() - 1).getComponent().getClassName());
        assertTrue(mServer.requests().contains("GET /v1/shows/4 X-Token=token-1"));
    }

    @Test
    public void unknownHostToastsAndOpensExploreOnShows() {
        List<Intent> started = open("velvera-video://nowhere");

        assertEquals(mApp.getString(R.string.deep_link_error), ShadowToast.getTextOfLatestToast());
        // An unknown host still lands on Explore, opened on its second page.
        assertEquals(1, exploreTab(started.get(0)));
    }

    /** Resolves the link as Android does for a browser's VIEW intent, runs it, returns what it started. */
    private List<Intent> open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        // Guards the manifest: the link must resolve to DeepLinkActivity itself, not to another
        // handler.
        assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
        intent.setComponent(new ComponentName(mApp, target.activityInfo.name));
        // DeepLinkActivity must already be finishing after setup; idling afterwards lets any
        // posted starts happen before the queue is drained.
        assertTrue(Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get().isFinishing());
        shadowOf(getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        collect(started);
        return started;
    }

    private boolean collect(List<Intent> started) {
        // Drains the application's started-activity queue, inserting each intent at the front so
        // the list ends in the reverse of draining order. It always returns true so it can sit
        // inside an await condition, draining again on each check.
        for (Intent next; (next = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return true;
    }

    private static int exploreTab(Intent intent) {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();
        // Builds the activity from the intent and returns the pager page it opened on, 0 for the
        // feed link and 1 for discover.
        return ((ViewPager) explore.findViewById(R.id.explore_viewpager)).getCurrentItem();
    }

    @Test
    public void showAndVideoLinksWithoutAnIdOpenNothing() {
        // Without an id neither link starts anything, so open returns an empty list.
        assertTrue(open("velvera-video://shows").isEmpty());
        assertTrue(open("velvera-video://videos").isEmpty());
    }
}
