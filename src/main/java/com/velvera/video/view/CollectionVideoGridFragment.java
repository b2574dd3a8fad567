/*
 * Shows every video of one collection, named by the launching intent's collection id, as a
 * four-column grid of cards that open playback when clicked. onCreateView reads the intent, sets
 * up the background and grid, and builds the cards before leanback creates its views. While
 * resumed, an observer on the video manager rebuilds the cards after each completed cache update
 * that leaves cached data.
 */
package com.velvera.video.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.BFVideoApp;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.utils.BFLog;
import com.velvera.video.widget.CollectionVideoCardPresenter;

import java.util.List;

public class CollectionVideoGridFragment extends VerticalGridFragment {
	public static final String TAG = CollectionVideoGridFragment.class.getSimpleName();

	private static final int NUM_COLUMNS = 4;
	private DisplayMetrics mMetrics;
	/**
	 * Set from the intent in handleIntent and never null after it returns; the title and card list
	 * depend on it.
	 */
	private Collection mSelectedCollection;
	/**
	 * Replaced by each loadRows rather than appended to, so reloads never duplicate cards.
	 */
	private ArrayObjectAdapter mRowsAdapter;

	private BFVideoManager.ObserverAdapter mObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first, because setupUIElements reads the collection's title and id.
		handleIntent();

		prepareBackgroundManager();

		setupUIElements();

		setupEventListeners();

		mObserver = new VerticalVideoObserver();

		// Leanback builds the grid inside onCreateView, so the grid presenter is set first.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Throws when the extra is missing or no cached collection has that id, ending creation rather
	 * than showing an empty grid. The key must match the one CollectionListFragment puts on its
	 * See More intent.
	 */
	private void handleIntent() {
		String cId = getActivity().getIntent().getStringExtra("EXTRA_COLLECTION_ID");

		if (cId != null) {
			mSelectedCollection = BFVideoManager.getInstance().getCollection(cId);
		}

		if (mSelectedCollection == null) {
			throw new IllegalArgumentException("mSelectedCollection should not be null");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		BFVideoManager.getInstance().addWeakObserver(mObserver);
	}

	@Override
	public void onPause() {
		super.onPause();

		BFVideoManager.getInstance().removeObserver(mObserver);
	}

	public boolean isLoaded() {
		return (mRowsAdapter != null);
	}

	/**
	 * Puts every video of the collection into a new adapter with no ten-card cap; an empty list
	 * gives an empty grid.
	 */
	private void loadRows() {
		Presenter cardPresenter = new CollectionVideoCardPresenter();

		mRowsAdapter = new ArrayObjectAdapter(cardPresenter);

		List<CollectionVideo> collectionVideos = BFVideoManager.getInstance()
				.getCollectionVideosForCollection(mSelectedCollection.getId());

		for (CollectionVideo v : collectionVideos) {
			mRowsAdapter.add(v);
		}

		setAdapter(mRowsAdapter);
	}

	private void prepareBackgroundManager() {
		BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
		backgroundManager.attach((getActivity()).getWindow());

		mMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	private void setupUIElements() {
		setTitle(mSelectedCollection.getTitle());

		setSearchAffordanceColor(getResources().getColor(R.color.buzzfeed_red));

		VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
		gridPresenter.setNumberOfColumns(NUM_COLUMNS);
		setGridPresenter(gridPresenter);

		// Rows are built at creation even when the cache is not ready. The observer reloads them
		// when an update completes.
		update();
	}

	private void setupEventListeners() {
		setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BFVideoApp.getTrackerInstance().onSearchClicked();
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		setOnItemViewClickedListener(new ItemViewClickedListener());
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	/**
	 * Entry point for reloads; it rebuilds all cards from the current cache.
	 */
	public void update() {
		loadRows();
	}

	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(
				Presenter.ViewHolder itemViewHolder,
				Object item,
				RowPresenter.ViewHolder rowViewHolder,
				Row row) {
			// nothing to do so far
		}
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
								  RowPresenter.ViewHolder rowViewHolder, Row row) {
			// Only video cards react, since this grid holds no See More cards.
			if (item instanceof CollectionVideo) {
				CollectionVideo collectionVideo = (CollectionVideo) item;

				// Unlike the browse rows, no click is reported to the tracker here.
				Intent intent = VideoPlaybackActivity.createIntent(getActivity(), collectionVideo.getId(), true, true);
				getActivity().startActivity(intent);
			}
		}
	}

	private class VerticalVideoObserver extends BFVideoManager.ObserverAdapter {
		@Override
		public void onUpdateCacheCompleted(boolean success, String message) {
			BFLog.logCurrentMethod(this);

			// Ignores success: any completed update reloads when cached data exists, since the rows
			// are already built at creation.
			if (BFVideoManager.getInstance().isCacheUpdated()) {
				update();
			}
		}
	}
}
