package com.velvera.videoapp.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velvera.videoapp.presenter.ViewHolderPresenter;
import com.velvera.videoapp.ui.view.BaseViewHolder;

/**
 * A RecyclerView adapter that hands each view type to its presenter: the presenter makes the view
 * holder and binds it to the data at the position.
 */
public abstract class PresenterAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final SparseArray<ViewHolderPresenter> mPresenters = new SparseArray<>();

    public void addViewTypePresenter(int viewType, ViewHolderPresenter presenter) {
        mPresenters.put(viewType, presenter);
    }

    /**
     * The data bound at the position, or null when there is none.
     */
    @Nullable
    public abstract Object getDataForPosition(int position);

    /**
     * Called when the data behind the adapter has changed; subclasses recompute their items and
     * notify the RecyclerView.
     */
    public void notifyDataSetUpdated() {
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mPresenters.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        mPresenters.get(getItemViewType(position)).onBindViewHolder(holder, getDataForPosition(position));
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        mPresenters.get(holder.getItemViewType()).onUnbindViewHolder(holder);
    }
}
