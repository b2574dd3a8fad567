/*
 * A leanback search screen: the activity hosts VideoSearchFragment in its container, and the
 * fragment serves as its own result provider. Each text change or submit clears the one results
 * adapter and, for a non-empty query, fills it with a single row of matching CollectionVideo cards
 * from BFVideoManager. Submitted queries are also reported to the app tracker. A click on a card
 * reports the video URL and starts VideoPlaybackActivity with that collection video's id.
 */
package com.velvera.video.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.BFVideoApp;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.widget.CollectionVideoCardPresenter;

import java.util.List;

public class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // After a configuration change the framework restores the fragment under this tag, so
        // adding it again would stack a second copy.
        if (getFragmentManager().findFragmentByTag(VideoSearchFragment.TAG) == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new VideoSearchFragment(), VideoSearchFragment.TAG)
                    .commit();
        }
    }

    /**
     * Finds cached videos whose title or description holds the query; a click plays the video.
     */
    public static class VideoSearchFragment extends SearchFragment
            implements SearchFragment.SearchResultProvider {
        public static final String TAG = VideoSearchFragment.class.getSimpleName();

        /**
         * One adapter for the fragment's whole life, handed out by getResultsAdapter; loadResults
         * changes its contents instead of replacing it.
         */
        private final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registering the provider in onCreate means the results adapter is known before the
            // search view is built.
            setSearchResultProvider(this);
            setOnItemViewClickedListener(new ItemViewClickedListener());
        }

        @Override
        public ObjectAdapter getResultsAdapter() {
            return mRowsAdapter;
        }

        @Override
        public boolean onQueryTextChange(String newQuery) {
            // Every change runs a new lookup on the calling thread; returning true marks the
            // change handled.
            loadResults(newQuery);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only submitted queries are tracked, not each keystroke.
            BFVideoApp.getTrackerInstance().onSearchTerm(query);
            loadResults(query);
            return true;
        }

        private void loadResults(String query) {
            // Clearing first means an empty query or a lookup with no matches leaves no rows
            // behind instead of the last results.
            mRowsAdapter.clear();
            if (TextUtils.isEmpty(query)) {
                return;
            }
            List<CollectionVideo> found = BFVideoManager.getInstance().getCollectionVideosWithQuery(query);
            // A null or empty result adds no row, so no header appears with nothing under it.
            if (found != null && !found.isEmpty()) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CollectionVideoCardPresenter());
                listRowAdapter.addAll(0, found);
                // Header id 0 is used because there is only ever one row; its text is the string
                // resource formatted with the query.
                HeaderItem header = new HeaderItem(0, getString(R.string.search_results, query));
                mRowsAdapter.add(new ListRow(header, listRowAdapter));
            }
        }

        private final class ItemViewClickedListener implements OnItemViewClickedListener {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Clicks on any item that is not a CollectionVideo are ignored.
                if (item instanceof CollectionVideo) {
                    CollectionVideo cv = (CollectionVideo) item;
                    BFVideoApp.getTrackerInstance().onSearchVideoClick(cv.getVideo().getVideoUrl());
                    // The intent carries the collection video's own id, not the id of its Video,
                    // together with true.
                    Intent intent = VideoPlaybackActivity.createIntent(getActivity(), cv.getId(), true);
                    startActivity(intent);
                }
            }
        }
    }
}
