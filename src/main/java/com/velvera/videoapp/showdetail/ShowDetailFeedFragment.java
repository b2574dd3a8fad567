/*
 * Feed screen for a single show. The Show comes in through the fragment arguments and is read in
 * onCreate. onCreateFeedModel and onCreateFeedAdapter both read mShow, which onCreate sets. The
 * model loads the show's pages by id, and the adapter shows them with a video presenter and an
 * end-card presenter. Building the adapter also attaches an AppBarController to the host
 * activity's app bar, and onDestroyView detaches it.
 */
package com.velvera.videoapp.showdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.PresenterAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.model.PageModel;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.presenter.FeedEndCardPresenter;
import com.velvera.videoapp.presenter.FeedVideoPresenter;
import com.velvera.videoapp.presenter.FeedVideoPresenterLandscape;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.UIUtils;

public class ShowDetailFeedFragment extends AbstractFeedFragment<ShowDetailModel> {
    private static final String SHOW_KEY = "SHOW_KEY";

    private Show mShow;
    private AppBarController mAppBarController;

    /**
     * Stores the Show under SHOW_KEY, which onCreate reads back.
     */
    public static ShowDetailFeedFragment newInstance(Show show) {
        ShowDetailFeedFragment fragment = new ShowDetailFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable(SHOW_KEY, show);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no Show argument and fails here.
        mShow = Preconditions.checkNotNull((Show) getArguments().getSerializable(SHOW_KEY), "Show cant be null");
        mAppBarController = new AppBarController();
        // Only video cards can take auto focus; the end card cannot.
        mAutoFocusController.addViewTypeAsFocusable(ShowDetailAdapter.VIEW_TYPE_VIDEOS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_detail, container, false);
    }

    @Override
    protected void onDataRetrieved(PageModel pageModel) {
        super.onDataRetrieved(pageModel);
        // Tracked for the first page only, so loading later pages does not log the screen again.
        if (pageModel.pageNumber == 1) {
            Analytics.getInstance().trackScreenViewForShowDetail(mShow.getTitle());
        }
    }

    @Override
    protected void onSetupRecyclerView(RecyclerView recyclerView) {
        super.onSetupRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new ShowDetailItemDecoration(getActivity(), mIsWideMode));
    }

    @Override
    protected ShowDetailModel onCreateFeedModel() {
        return new ShowDetailModel(mShow.getId(), getActivity());
    }

    @Override
    protected PresenterAdapter onCreateFeedAdapter() {
        // The adapter is given the model's page list and keeps a reference to it.
        PresenterAdapter adapter = new ShowDetailAdapter(mFeedModel.getFeedPages());
        FeedVideoPresenter presenter;
        // Wide mode uses the landscape presenter sized to the display aspect ratio. Otherwise the
        // show presenter is used, which hides the avatar icon.
        if (mIsWideMode) {
            presenter = new FeedVideoPresenterLandscape(UIUtils.getDisplayAspectRatio(getActivity()));
        } else {
            presenter = new ShowFeedVideoPresenter();
        }
        presenter.setCallbacks(new FeedCardOnClickListener());

        // These ids must match what ShowDetailAdapter.getItemViewType returns, or rows get no
        // presenter.
        adapter.addViewTypePresenter(ShowDetailAdapter.VIEW_TYPE_VIDEOS, presenter);
        adapter.addViewTypePresenter(ShowDetailAdapter.VIEW_TYPE_END, new FeedEndCardPresenter());
        mRecyclerView.setAdapter(adapter);

        // The app bar belongs to the host activity. If its layout has no show_appbar, the
        // controller is not attached.
        AppBarLayoutEx appBarLayout = (AppBarLayoutEx) getActivity().findViewById(R.id.show_appbar);
        if (appBarLayout != null) {
            mAppBarController.attachView(this, mRecyclerView, mLayoutManager, appBarLayout);
        }
        return adapter;
    }

    @Override
    public void onDestroyView() {
        // Releases the attachment made in onCreateFeedAdapter before the views go away.
        mAppBarController.detachView();
        super.onDestroyView();
    }
}
