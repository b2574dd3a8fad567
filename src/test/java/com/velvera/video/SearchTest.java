/*
 * Opens search from the browse screen's title search button and checks which videos a query finds.
 * It then resolves a global search intent to the activity that handles it and checks that the
 * video it names plays. titles flattens every result row into one sorted list of video titles, so
 * the checks ignore how results are grouped and ordered.
 */
package com.velvera.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.view.CollectionListFragment;
import com.velvera.video.view.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends TvTest {

    private static List<String> titles(SearchActivity.VideoSearchFragment search, String query) {
        // Results are read straight after this call without running the looper, so the submitted
        // query must fill the results adapter during it.
        search.setSearchQuery(query, true);
        List<String> titles = new ArrayList<>();
        ObjectAdapter rows = search.getResultsAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ObjectAdapter videos = ((ListRow) rows.get(i)).getAdapter();
            for (int j = 0; j < videos.size(); j++) {
                titles.add(((CollectionVideo) videos.get(j)).getVideo().getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void searchFindsVideosByTitleAndDescriptionWordsAndAGlobalSearchResultPlays() throws Exception {
        Activity activity = launch().get();
        ((CollectionListFragment) activity.getFragmentManager().findFragmentByTag(CollectionListFragment.TAG))
                .getTitleViewAdapter().getSearchAffordanceView().performClick();
        Activity searchActivity = start(shadowOf(activity).getNextStartedActivity()).get();
        SearchActivity.VideoSearchFragment search = (SearchActivity.VideoSearchFragment) searchActivity
                .getFragmentManager().findFragmentByTag(SearchActivity.VideoSearchFragment.TAG);

        // once each, though Harbour Walk is in two channels
        assertEquals(Arrays.asList("Harbour Walk", "Market Morning"), titles(search, "MORNING"));
        // A description word finds a video whose title lacks it; the upper-case MORNING above
        // shows that case is ignored.
        assertEquals(Arrays.asList("Cat Versus Box"), titles(search, "standoff"));
        // A query that matches nothing gives no rows and so an empty list.
        assertEquals(Arrays.asList(), titles(search, "nothing like it"));

        // The action comes from an app string resource; the data URI names collection video
        // c3_1789.
        Intent global = new Intent(RuntimeEnvironment.getApplication().getString(R.string.global_search),
                Uri.parse("content://com.velvera.video/video/c3_1789"));
        // The package manager finds the activity the manifest registers for that action, so the
        // test never names it.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(global, 0);
        Activity player = start(global.setClassName(handler.activityInfo.packageName, handler.activityInfo.name)).get();
        VideoView view = (VideoView) player.findViewById(R.id.videoView);
        // The player loads the server's media path for video 1789, the video behind the collection
        // video id in the URI.
        assertEquals(server.baseUrl() + "media/1789.m3u8", shadowOf(view).getVideoURIString());
    }
}
