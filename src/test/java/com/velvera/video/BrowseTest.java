/*
 * Drives the launcher screen against the local API server and checks its browse rows: one row per
 * channel in a fixed order, the last row cut to ten video cards plus a trailing see-more action,
 * and a click on that action opening a grid with the whole channel. It relies on launch, which
 * waits for the first refresh, and on start, which brings the next started activity up to resumed
 * before it is inspected.
 */
package com.velvera.video;

import android.app.Activity;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.view.CollectionListFragment;
import com.velvera.video.view.CollectionVideoGridFragment;
import com.velvera.video.widget.IntentAction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends TvTest {

    @Test
    public void oneRowPerChannelInOrderWithTenCardsAndSeeMoreOpeningTheWholeChannel() throws Exception {
        Activity activity = launch().get();
        CollectionListFragment browse = (CollectionListFragment) activity.getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG);
        ObjectAdapter rows = browse.getAdapter();
        String[] titles = {"Food", "Comedy", "Travel", "Latest"};
        // Latest has 11 entries: ten videos at indexes 0 to 9 and the see-more action at index 10,
        // which is why index 10 is read as the action below.
        int[] cards = {3, 3, 2, 11};
        assertEquals(titles.length, rows.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ListRow) rows.get(i)).getHeaderItem().getName());
            assertEquals(cards[i], ((ListRow) rows.get(i)).getAdapter().size());
        }
        ListRow latest = (ListRow) rows.get(3);
        assertEquals("Market Morning", ((CollectionVideo) latest.getAdapter().get(0)).getVideo().getTitle());
        assertEquals("Five-Minute Pancakes", ((CollectionVideo) latest.getAdapter().get(9)).getVideo().getTitle());
        Object seeMore = latest.getAdapter().get(10);
        assertTrue(seeMore instanceof IntentAction);

        // Null view holders are passed; the row is what tells the listener which channel the grid
        // must show.
        browse.getOnItemViewClickedListener().onItemClicked(null, seeMore, null, latest);
        Activity grid = start(shadowOf(activity).getNextStartedActivity()).get();
        CollectionVideoGridFragment videos = (CollectionVideoGridFragment) grid.getFragmentManager()
                .findFragmentByTag(CollectionVideoGridFragment.TAG);
        assertEquals("Latest", videos.getTitle());
        // The grid holds all 11 Latest videos, so the eleventh, which the row replaced with the
        // see-more action, appears here at index 10.
        assertEquals(11, videos.getAdapter().size());
        assertEquals("Welcome", ((CollectionVideo) videos.getAdapter().get(10)).getVideo().getTitle());
    }
}
