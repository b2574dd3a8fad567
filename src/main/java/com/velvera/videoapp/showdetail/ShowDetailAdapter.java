/*
 * Flattens the videos of every loaded show detail page into one list and adds one trailing
 * end-card slot when the last page reports a next page. Positions inside the video list map to
 * VIEW_TYPE_VIDEOS and their video, and the extra slot maps to VIEW_TYPE_END with null data. After
 * pages change, the feed calls notifyDataSetUpdated, which rebuilds the list and tells
 * RecyclerView what changed.
 */
package com.velvera.videoapp.showdetail;

import android.support.annotation.Nullable;

import com.velvera.videoapp.adapter.PresenterAdapter;
import com.velvera.videoapp.data.model.PageModelHelper;
import com.velvera.videoapp.data.model.ShowDetailPage;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class ShowDetailAdapter extends PresenterAdapter {
    public static final int VIEW_TYPE_VIDEOS = 2;
    public static final int VIEW_TYPE_END = 3;

    /**
     * Kept by reference, and notifyDataSetUpdated rebuilds from this same list, so new pages show
     * up only if they are added to this list object.
     */
    private List<ShowDetailPage> mShowDetailPages;
    private List<Video> mVideos;
    private int mItemCount;

    public ShowDetailAdapter(List<ShowDetailPage> showPages) {
        Preconditions.checkNotNull(showPages, "ShowPage can't be null");

        mShowDetailPages = showPages;
        setupVideoList();
    }

    private void setupVideoList() {
        List<Video> videoList = new ArrayList<>();
        for (ShowDetailPage detailPage : mShowDetailPages) {
            videoList.addAll(detailPage.videos);
        }

        mVideos = videoList;
        mItemCount = mVideos.size();
        // An empty page list fails here at get(-1). Example: pages of 10 and 5 videos where the
        // last page has a next page give 15 videos and an item count of 16.
        if (PageModelHelper.hasNext(mShowDetailPages.get(mShowDetailPages.size() - 1))) {
            mItemCount++;
        }
    }

    @Override
    public void notifyDataSetUpdated() {
        int oldSize = mItemCount;
        // A count above the video count means the last slot was the end card.
        boolean hadEndCard = oldSize > mVideos.size();
        setupVideoList();

        // Growth means pages were appended, so only the new tail is announced. A smaller count
        // forces a full refresh. Unless the count shrank, a former end card's slot now holds a
        // video (or the end card again), so it is announced as changed.
        if (oldSize < mItemCount) {
            notifyItemRangeInserted(oldSize, mItemCount - oldSize);
        } else if (oldSize != mItemCount) {
            notifyDataSetChanged();
        }
        // Example: 15 videos plus an end card (16), then a page of 10 with no next page gives 25.
        // Slots 16 to 24 are inserted and slot 15 is announced as changed.
        if (hadEndCard && oldSize <= mItemCount) {
            notifyItemChanged(oldSize - 1);
        }
    }

    @Nullable
    @Override
    public Object getDataForPosition(int position) {
        // The end-card slot and out-of-range positions return null.
        return (position >= 0 && position < mVideos.size()) ? mVideos.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return (position >= 0 && position < mVideos.size()) ?
                VIEW_TYPE_VIDEOS : VIEW_TYPE_END;
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }
}
