/*
 * Sets the spacing of show feed cards. The first item sits below a header area, middle items get
 * grid spacing, and the last video card gets enough bottom space for its video to reach the middle
 * of the screen. All sizes are computed once from the screen size and resources at construction.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.R;
import com.velvera.videoapp.ui.view.FeedVideoLayout;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.UIUtils;

public class ShowDetailItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean mIsWideMode;
    private int mVerticalPadding;
    private int mScreenHeight;
    private final int INVALID = -1;
    private int mTopPadding = INVALID;

    public ShowDetailItemDecoration(Context context, boolean isWideMode) {
        Preconditions.checkNotNull(context, "Context cant be null");
        mIsWideMode = isWideMode;
        Resources res = context.getResources();
        Point screenSize = UIUtils.getScreenSize(context);
        // In narrow mode the top padding is the screen width divided by 1.7777778 (16/9) plus a
        // dimension. For example, a width of 1080 gives 607 plus show_feed_top_padding.
        mTopPadding = mIsWideMode ? 0 : (int) (screenSize.x / 1.7777778F) +
                res.getDimensionPixelSize(R.dimen.show_feed_top_padding);
        // Before Lollipop the status bar height is added as well.
        if (!mIsWideMode && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)) {
            mTopPadding += UIUtils.getStatusBarHeight(context);
        }
        mVerticalPadding = res.getDimensionPixelSize(R.dimen.show_grid_spacing);
        Point point = UIUtils.getScreenSize(context);
        mScreenHeight = point.y;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int size = lm.getItemCount();
        if (position == 0) {
            outRect.top = (mTopPadding != INVALID) ? mTopPadding : mVerticalPadding;
            outRect.bottom = mVerticalPadding;
        } else if (position < size - 1) {
            // In wide mode no gap is added above items after the first.
            outRect.top = (mIsWideMode) ? 0 : mVerticalPadding;
            outRect.bottom = mVerticalPadding;
        } else if (position == size - 1) {
            outRect.top = (mIsWideMode) ? 0 : mVerticalPadding;
            if (view instanceof FeedVideoLayout) {
                FeedVideoLayout feedVideoLayout = (FeedVideoLayout) view;
                // Example: screen height 1920, surface height 600, header height 100 gives a
                // bottom of 960 - 400 = 560. Before layout these heights read 0. A last item that
                // is not a FeedVideoLayout gets no bottom offset.
                int offset = (feedVideoLayout.getVideoSurfaceContainer().getHeight() / 2) +
                        feedVideoLayout.getHeaderContainer().getHeight();
                outRect.bottom = Math.max(0, mScreenHeight / 2 - offset);
            }
        }
    }

}
