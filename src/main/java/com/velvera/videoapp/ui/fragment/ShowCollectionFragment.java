/*
 * Shows the collection of shows as a grid and opens a show's detail screen when one is tapped. A
 * flag, mNeedsReload, guards the data request. It starts true, ensureShowCollectionLoaded sends
 * the tagged request and clears it, and it is set true again on error, on a null or late result,
 * and when the view is destroyed. That request is made on resume, on Try Again in the error
 * snackbar, and when the network reconnects, so a failed load is retried by whichever comes first.
 * Results go to the adapter and to analytics.
 */
package com.velvera.videoapp.ui.fragment;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.ShowCollectionAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.SnackbarErrorHandler;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.presenter.ShowCollectionPresenter;
import com.velvera.videoapp.presenter.ShowCollectionSponsorPresenter;
import com.velvera.videoapp.showdetail.ShowDetailActivity;
import com.velvera.videoapp.ui.view.ExploreView;
import com.velvera.videoapp.util.CollectionSpacingItemDecoration;

import timber.log.Timber;

public final class ShowCollectionFragment extends BaseFragment implements ExploreView {

    // Request tag key
    private static final String TAG_SHOW_COLLECTION_REQUEST = "TAG_SHOW_COLLECTION_REQUEST";

    // Dependencies
    private ShowCollectionAdapter mAdapter;
    /**
     * Created once in onCreate and reused for every request, so each reply lands in the same
     * handler.
     */
    private VideoProviderCallbacks mVideoProviderCallbacks;
    private VideoProvider mVideoProvider;
    /**
     * Try Again goes through the same guarded load, so it only sends a request when the last one
     * failed or never ran.
     */
    private SnackbarErrorHandler mErrorHandler = new SnackbarErrorHandler(this) {
        @Override
        public void onTryAgainClicked() {
            ensureShowCollectionLoaded();
        }
    };
    // Views
    @Bind(R.id.showcollection_recyclerview)
    RecyclerView mRecyclerView;
    /**
     * True means the data is missing or stale and the next ensureShowCollectionLoaded call must
     * send a request.
     */
    private boolean mNeedsReload = true;

    public static ShowCollectionFragment newInstance() {
        return new ShowCollectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoProvider = VideoProvider.getInstance(getActivity());
        mVideoProviderCallbacks = new VideoProviderCallbacks();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_showcollection, container, false);
        // Binding must happen before setup, because setupShowCollectionRecyclerView uses
        // mRecyclerView.
        ButterKnife.bind(this, rootView);
        setupShowCollectionRecyclerView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureShowCollectionLoaded();
    }

    /**
     * Synchronized so the check and the clearing of the flag happen as one step for callers on
     * this instance.
     */
    private synchronized void ensureShowCollectionLoaded() {
        if (mNeedsReload) {
            // Begin loading show collection data
            mErrorHandler.dismissSnackBarIfNeeded();
            // The tag lets onDestroyView cancel this same request.
            mVideoProvider.getShowCollection(TAG_SHOW_COLLECTION_REQUEST, mVideoProviderCallbacks);
            // Cleared right after sending, so a resume or reconnect while the request is in flight
            // does not send a second one. For example, resume sends the request, and a reconnect
            // broadcast a moment later finds the flag false and does nothing.
            mNeedsReload = false;
        }
    }

    private void setupShowCollectionRecyclerView() {
        ShowCollectionPresenter showCollectionPresenter = new ShowCollectionPresenter();
        showCollectionPresenter.setCallbacks(new ShowCollectionPresenterCallbacks());

        ShowCollectionSponsorPresenter showSponsorPresenter = new ShowCollectionSponsorPresenter();
        showSponsorPresenter.setCallbacks(new ShowSponsorPresenterCallbacks());

        mAdapter = new ShowCollectionAdapter(getActivity());
        mAdapter.addViewTypePresenter(ShowCollectionAdapter.VIEW_TYPE_SHOW, showCollectionPresenter);
        mAdapter.addViewTypePresenter(ShowCollectionAdapter.VIEW_TYPE_SHOW_SPONSORED, showSponsorPresenter);

        // The column count comes from resources, and the span lookup asks the adapter per
        // position, so some items can fill more than one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.showcollection_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanForPosition(position);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spacing decoration is given the adapter along with the bottom padding resource.
        mRecyclerView.addItemDecoration(new CollectionSpacingItemDecoration(mAdapter, getResources().getDimensionPixelSize(R.dimen.showcollection_bottom_padding)));
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending request and setting the flag means a recreated view loads again
        // rather than trusting data bound to the old adapter.
        mVideoProvider.cancel(TAG_SHOW_COLLECTION_REQUEST);
        mNeedsReload = true;
        super.onDestroyView();
        // Unbinding comes last, after the base class has notified its lifecycle listeners.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onNetworkChange(@Nullable NetworkInfo networkInfo) {
        // If we now have access to the network, try to load or reload the Show Collection data
        if (networkInfo != null && networkInfo.isConnected()) {
            // The snackbar is dismissed even when no reload is needed, so a stale error message
            // goes away once the network is back.
            mErrorHandler.dismissSnackBarIfNeeded();
            ensureShowCollectionLoaded();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Returns null when the Fragment is not added to an Activity.
        return isAdded() ? mRecyclerView : null;
    }

    /* Private helper classes */

    private class ShowCollectionPresenterCallbacks implements ShowCollectionPresenter.Callbacks {

        @Override
        public void onShowClicked(Show show, int position) {
            // Both presenters handle a tap the same way: open the show's detail screen, then
            // record the show and its list position.
            ShowDetailActivity.start(getActivity(), show);
            Analytics.getInstance().trackStartShowFromShowCollection(show, position);
        }
    }

    private class ShowSponsorPresenterCallbacks implements ShowCollectionSponsorPresenter.Callbacks {
        @Override
        public void onPromotedShowClicked(Show show, int position) {
            ShowDetailActivity.start(getActivity(), show);
            Analytics.getInstance().trackStartShowFromShowCollection(show, position);
        }
    }

    private class VideoProviderCallbacks implements VideoProvider.Callback<ShowCollection> {

        @Override
        public void onDataRetrieved(ShowCollection showCollection) {
            // A result that arrives after the Fragment has left its Activity is discarded the same
            // way as a null result.
            if (showCollection != null && isAdded()) {
                mAdapter.updateShowCollectionInventory(showCollection);
                Analytics.getInstance().updateShowCollectionContent(showCollection);
            } else {
                Timber.e("Something bad happened. Show content may not be available, or the Fragment is no longer bound to the Activity.");
                // Allows a later attempt to reload the show collection
                mNeedsReload = true;
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Any error is passed to the snackbar handler. Its Try Again then reaches the load
            // path because the flag is set again below.
            mErrorHandler.handleError(throwable);
            // Allows a later attempt to reload the show collection
            mNeedsReload = true;
        }
    }
}
