/*
 * Shows each cached collection as a browse row of up to ten video cards, with a See More card
 * leading to the full grid when a collection holds more. Rows are built from the video manager's
 * cache in loadRows. updateUI decides whether to rebuild them, to show an error screen when
 * offline, or to show a spinner while the manager updates. The manager's observer is registered
 * from onResume to onPause and reacts to finished cache updates. Selecting a row posts a delayed
 * message through mHandler, so the background and brand colour change only after the selection
 * rests for 300 ms.
 */
package com.velvera.video.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.library.network.YouTubeUtil;
import com.velvera.video.BFVideoApp;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.recommendation.UpdateRecommendationsService;
import com.velvera.video.utils.BFLog;
import com.velvera.video.utils.Utils;
import com.velvera.video.widget.CollectionListRow;
import com.velvera.video.widget.CollectionVideoCardPresenter;
import com.velvera.video.widget.IntentAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Fragment to display Collections.
 */
public class CollectionListFragment extends BaseBrowseFragment {
	public static final String TAG = CollectionListFragment.class.getSimpleName();

	// Main handler message codes
	private static final int MESSAGE_CHANNEL_UPDATE = 1;

	/**
	 * Delay in milliseconds that a row must stay selected before onChannelSwitch runs; each new
	 * selection cancels the pending message and restarts the wait.
	 */
	private static final int CHANNEL_UPDATE_DELAY = 300;
	/**
	 * Cap on video cards per row: a collection of 12 videos shows 10 cards and a See More card,
	 * while one of exactly 10 shows 10 cards and no See More.
	 */
	private static final int NUM_OF_VIDEOS_COLLECTION = 10;

	/**
	 * Bound to the looper of the thread that creates the fragment; the selection listener posts
	 * delayed switches to it and onDestroy clears them.
	 */
	private final MainHandler mHandler = new MainHandler();
	private Drawable mDefaultBackground;
	private DisplayMetrics mMetrics;
	private Target mBackgroundTarget;
	private ArrayObjectAdapter mRowsAdapter;
	private CollectionVideoCardPresenter mCardPresenter;

	/**
	 * Null while a non-collection row is selected; compared by id so that reselecting the same
	 * collection posts nothing.
	 */
	private Collection mSelectedCollection = null;

	private BFVideoManager.ObserverAdapter mObserver;
	/**
	 * Manager timestamp at the last loadRows; updateUI rebuilds when the manager reports a
	 * different one.
	 */
	private long mVideosUpdatedAt = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		prepareBackgroundManager();

		setupUIElements();

		setupEventListeners();

		// Builds rows at once when the cache is already filled and nothing is shown yet; otherwise
		// the updateUI call in onResume or MainObserver builds them later.
		if (BFVideoManager.getInstance().isCacheUpdated() && !isLoaded()) {
			updateRecommendations();
			updateUI();
		}

		mObserver = new MainObserver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mHandler.removeMessages(MESSAGE_CHANNEL_UPDATE);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateUI();
		BFVideoManager.getInstance().addWeakObserver(mObserver);
	}

	@Override
	public void onPause() {
		super.onPause();

		BFVideoManager.getInstance().removeObserver(mObserver);
	}

	/**
	 * True once loadRows has run, and still true after updateUI clears the adapter offline, since
	 * mRowsAdapter is never reset.
	 */
	public boolean isLoaded() {
		return (this.mRowsAdapter != null);
	}

	private void updateRecommendations() {
		Intent recommendationIntent = new Intent(getActivity(), UpdateRecommendationsService.class);
		getActivity().startService(recommendationIntent);
	}

	/**
	 * Rebuilds every row from new adapters, replacing what is shown, and records the manager's
	 * timestamp so updateUI can later tell whether the cache has moved on.
	 */
	private void loadRows() {
		mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		mCardPresenter = new CollectionVideoCardPresenter();

		List<Collection> collectionList = BFVideoManager.getInstance().getCollections();

		for (int i = 0; i < collectionList.size(); i++) {
			Collection c = collectionList.get(i);

			HeaderItem h = new HeaderItem(mRowsAdapter.size(), c.getTitle());
			ArrayObjectAdapter videoListAdapter = new ArrayObjectAdapter(mCardPresenter);

			List<CollectionVideo> collectionVideos = BFVideoManager.getInstance()
					.getCollectionVideosForCollection(c.getId());

			// Both bounds hold: a list of 3 adds 3 cards, and a list of 25 stops at 10.
			for (int j = 0; j < collectionVideos.size() && j < NUM_OF_VIDEOS_COLLECTION; j++) {
				CollectionVideo v = collectionVideos.get(j);
				videoListAdapter.add(v);
			}

			// The extra key must match the one CollectionVideoGridFragment reads, or that fragment
			// throws when it opens.
			if (collectionVideos.size() > NUM_OF_VIDEOS_COLLECTION) {
				IntentAction action = new IntentAction(0, "See More");

				Intent intent = new Intent(getActivity(), CollectionVideoGridActivity.class);
				intent.putExtra("EXTRA_COLLECTION_ID", c.getId());
				action.setIntent(intent);

				videoListAdapter.add(action);
			}

			CollectionListRow row = new CollectionListRow(c, h, videoListAdapter);
			mRowsAdapter.add(row);
		}

		setAdapter(mRowsAdapter);

		mVideosUpdatedAt = BFVideoManager.getInstance().getUpdatedAt();
	}

	/**
	 * Attaches the background manager to the activity window and caches the default drawable and
	 * display size that later background updates use, so it must run before any selection posts a
	 * switch.
	 */
	private void prepareBackgroundManager() {
		BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
		backgroundManager.attach((getActivity()).getWindow());
		// Kept in a field because Picasso holds its targets only weakly; a local would be
		// collected before the image arrives.
		mBackgroundTarget = new PicassoBackgroundManagerTarget(backgroundManager);

		mDefaultBackground = getResources().getDrawable(R.drawable.default_background);

		mMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	private void setupUIElements() {
		setBadgeDrawable(getResources().getDrawable(R.drawable.bf_logo, getActivity().getTheme()));
		// Caps the title badge at 162 dp (132 + 30) converted to pixels; skipped when the layout
		// has no badge view.
		ImageView imageView = ((ImageView) getView().findViewById(R.id.title_badge));
		if (imageView != null) {
			imageView.setMaxWidth(Utils.convertDpToPixel(getActivity(), 132 + 30));
		}

		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);
		setHeaderPresenterSelector(new MainPresenterSelector());

		setBrandColor(getResources().getColor(android.R.color.white));
		setSearchAffordanceColor(getResources().getColor(R.color.buzzfeed_red));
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

	//
	// Error UI helpers.
	//
	private void showErrorFragment() {
		// Applies an error screen added just before and not yet committed, so the tag finds it.
		getFragmentManager().executePendingTransactions();
		// Adds the error screen only when none exists, so repeated failures do not stack copies.
		Fragment fragment = getFragmentManager().findFragmentByTag(ErrorFragment.TAG);
		if (fragment == null) {
			ErrorFragment errorFragment = new ErrorFragment.Builder()
					.setImageDrawable(getActivity()
							.getResources()
							.getDrawable(R.drawable.lb_ic_sad_cloud, getActivity().getTheme()))
					.setMessage(getResources().getString(R.string.video_error_server_inaccessible))
					.setButtonText(getResources().getString(R.string.retry))
					.setTranslucent(true)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// retry the cache refresh
							if (Utils.isNetworkConnectedOrConnecting(getActivity()) &&
									!BFVideoManager.getInstance().isCacheUpdated() &&
									!BFVideoManager.getInstance().isUpdatingCache()) {
								BFVideoManager.getInstance().refreshCache();
							}
							// Runs even when no refresh starts: online it pops this error screen,
							// and offline it leaves it in place, since showErrorFragment finds the
							// existing one by tag.
							updateUI();
						}
					}).build();
			// Added to the back stack under its tag so updateUI can pop it by name.
			getFragmentManager().beginTransaction()
					.add(R.id.container, errorFragment, ErrorFragment.TAG)
					.addToBackStack(ErrorFragment.TAG)
					.commit();
		}
	}

	/**
	 * Uses the default background when a non-collection row is selected or the cover URL is null
	 * or empty. Otherwise it uses the cover image, replaced by the first video's max-quality
	 * thumbnail when that video's source is youtube.
	 */
	private void onChannelSwitch() {
		if (mSelectedCollection != null) {
			// load background
			URI background = null;
			if (mSelectedCollection.getCoverPhotoUrl() != null &&
					!mSelectedCollection.getCoverPhotoUrl().isEmpty()) {
				try {
					background = new URI(mSelectedCollection.getCoverPhotoUrl());

					List<CollectionVideo> collectionVideos = BFVideoManager.getInstance()
							.getCollectionVideosForCollection(mSelectedCollection.getId());
					if (collectionVideos != null && collectionVideos.size() > 0) {
						Video video = collectionVideos.get(0).getVideo();
						// If the thumbnail URI fails to parse, background keeps the cover URI
						// parsed just before.
						if (video.getSource().equals("youtube")) {
							background = new URI(YouTubeUtil.buildMaxQualityThumbnail(video.getExternalId()));
						}
					}
				} catch (URISyntaxException e) {
					// A cover URL that fails to parse leaves background null, so the default
					// drawable is shown.
					e.printStackTrace();
				}
			}

			// Opaque white, the same brand colour set in setupUIElements.
			postUpdateChannelUI(Color.WHITE, background);
		} else {
			postUpdateChannelUI(Color.WHITE, null);
		}
	}

	private void postUpdateChannelUI(final int brandColor, final URI background) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (background != null) {
					updateBackground(background);
				} else {
					BackgroundManager.getInstance(getActivity()).setDrawable(mDefaultBackground);
				}
				setBrandColor(brandColor);
			}
		});
	}

	/**
	 * Needs mMetrics and mBackgroundTarget from prepareBackgroundManager; on a load error Picasso
	 * hands the target the default background.
	 */
	protected void updateBackground(URI uri) {
		int width = mMetrics.widthPixels;
		int height = mMetrics.heightPixels;

		Picasso.with(getActivity())
				.load(uri.toString())
				.resize(width, height)
				.centerCrop()
				.error(mDefaultBackground)
				.into(mBackgroundTarget);
	}

	public void updateUI() {
		if (!Utils.isNetworkConnectedOrConnecting(getActivity())) {
			showErrorFragment();
			// mRowsAdapter stays set here, so it is the getAdapter check below that forces a
			// rebuild once back online.
			setAdapter(null);
		} else {
			Fragment frag = getFragmentManager().findFragmentByTag(ErrorFragment.TAG);
			if (frag != null) {
				// Online: drop any error screen, then rebuild when cached data exists and either
				// nothing is shown, or the manager's timestamp has moved. Popped, not removed, so
				// that the back stack lets go of it and a failed retry can show it again; at once,
				// before a refresh that fails fast looks for it.
				getFragmentManager().popBackStackImmediate(ErrorFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// Example: rows are built at timestamp 5 and the cache is refreshed to 7 while paused,
			// so the next updateUI rebuilds; if the timestamp is still 5, nothing is rebuilt.
			if (BFVideoManager.getInstance().isCacheUpdated() && (!isLoaded() || getAdapter() == null
					|| BFVideoManager.getInstance().getUpdatedAt() != mVideosUpdatedAt)) {
				loadRows();
			}
		}

		updateProgressView();
	}

	/**
	 * Removes the spinner once rows exist or the manager is idle. It adds one only when nothing is
	 * loaded and the manager is updating, and otherwise leaves it as it is.
	 */
	private void updateProgressView() {
		if (isLoaded()
				|| BFVideoManager.getInstance().getState() == BFVideoManager.State.IDLE)
		{
			Fragment frag = getFragmentManager().findFragmentByTag(SpinnerFragment.TAG);
			if (frag != null) {
				getFragmentManager().beginTransaction().remove(frag).commit();
			}
		}
		else {
			if (BFVideoManager.getInstance().getState() == BFVideoManager.State.UPDATING){
				Fragment frag = getFragmentManager().findFragmentByTag(SpinnerFragment.TAG);
				if (frag == null) {
					getFragmentManager().beginTransaction()
							.add(R.id.container, new SpinnerFragment(), SpinnerFragment.TAG)
							.commit();
				}
			}
		}
	}

	//
	// Class definitions below.
	//
	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
								  RowPresenter.ViewHolder rowViewHolder, Row row) {

			if (item instanceof String) {

			} else if (item instanceof CollectionVideo) {
				// Reports the click with the video's URL, then opens playback by the collection
				// video's id.
				CollectionVideo cv = (CollectionVideo)item;

				BFVideoApp.getTrackerInstance().onVideoClick(cv.getVideo().getVideoUrl());

				Intent intent = VideoPlaybackActivity.createIntent(getActivity(), cv.getId(), true, true);
				getActivity().startActivity(intent);
			} else if (item instanceof IntentAction) {
				IntentAction action = (IntentAction) item;
				Intent intent = action.getIntent();
				if (intent != null) {
					startActivity(intent);
				} else {
					BFLog.e(this, "Intent was null");
				}
			}
		}
	}

	/**
	 * Schedules a background switch only when the selected collection changes; moving between
	 * cards in one row posts nothing.
	 */
	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(
				Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row) {

			if (row instanceof CollectionListRow) {
				Collection c = ((CollectionListRow) row).getCollection();

				if (mSelectedCollection == null || !mSelectedCollection.getId().equals(c.getId())) {
					mSelectedCollection = c;

					// Removing first keeps at most one switch pending, so scrolling fast over
					// several rows switches once, 300 ms after the last.
					mHandler.removeMessages(MESSAGE_CHANNEL_UPDATE);
					mHandler.sendEmptyMessageDelayed(MESSAGE_CHANNEL_UPDATE, CHANNEL_UPDATE_DELAY);
				}
			} else if (mSelectedCollection != null) {
				mSelectedCollection = null;

				mHandler.removeMessages(MESSAGE_CHANNEL_UPDATE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_CHANNEL_UPDATE, CHANNEL_UPDATE_DELAY);
			}
		}
	}

	private class MainPresenterSelector extends PresenterSelector {
		RowHeaderPresenter presenter = new RowHeaderPresenter() {
			@Override
			public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
				super.onBindViewHolder(viewHolder, item);
				((TextView) viewHolder.view.findViewById(R.id.row_header)).setTextColor(Color.BLACK);
			}
		};

		@Override
		public Presenter getPresenter(Object o) {
			return presenter;
		}
	}

	/**
	 * Handles delayed channel-switch messages.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_CHANNEL_UPDATE:
					onChannelSwitch();

					break;

				default:
					BFLog.d("Could not resolve Message.what=" + msg.what);
					break;
			}
		}
	}

	/**
	 * On success it builds rows if none exist yet; on failure it reacts only when there is no
	 * cached data to fall back on.
	 */
	private class MainObserver extends BFVideoManager.ObserverAdapter {
		@Override
		public void onUpdateCacheCompleted(boolean success, String message) {
			BFLog.logCurrentMethod(this);

			if (success) {
				if (BFVideoManager.getInstance().isCacheUpdated() && !isLoaded()) {
					updateUI();
				}

				// update recommendation regardless cache is updated or not.
				updateRecommendations();
			} else {
				if (!BFVideoManager.getInstance().isCacheUpdated()) {
					showErrorFragment();
					updateUI();
				}
			}
		}
	}
}
