package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * {@link SmoothLinearLayoutManager} that asks its listener for the next page once the last item
 * (the feed's end card) comes into view.
 */
public class LoadMoreLayoutManager extends SmoothLinearLayoutManager {

    public interface OnLoadMoreListener {
        void onLoadMore();

        boolean canLoadMore();
    }

    @Nullable
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreLayoutManager(Context context) {
        super(context);
    }

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (dy > 0) {
            maybeLoadMore();
        }
        return scrolled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A jump or a short page can show the last item without any scrolling; the request waits
        // until the layout pass is over.
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    maybeLoadMore();
                }
            });
        }
    }

    private void maybeLoadMore() {
        final int itemCount = getItemCount();
        if (mOnLoadMoreListener != null && itemCount > 0
                && findLastVisibleItemPosition() >= itemCount - 1
                && mOnLoadMoreListener.canLoadMore()) {
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
