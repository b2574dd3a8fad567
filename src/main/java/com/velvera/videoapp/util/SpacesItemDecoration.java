package com.velvera.videoapp.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.ui.view.FeedVideoLayout;

/** Simple {@link RecyclerView.ItemDecoration} that just adds padding to items on each side. */
public final class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeftSpacing;
    private final int mRightSpacing;
    private final int mTopSpacing;
    private final int mBottomSpacing;
    private final int mFirstItemTopSpacing;
    /**
     * Read once at construction. A later rotation or resize does not update it.
     */
    private final int mScreenHeight;

    public SpacesItemDecoration(Context context, int space) {
        // Equal spacing on all four sides and no extra first-item spacing.
        this(context, space, space, space, space, 0);
    }

    /**
     * Consider also using the {@link #SpacesItemDecoration(Context, int)} constructor if you just
     * want to set equal spacings on all sides.
     *
     * @param left Left spacing.
     * @param right Right spacing.
     * @param top Top spacing.
     * @param bottom Bottom spacing.
     * @param extraFirstItemSpacing Additional top spacing for the first item in the view (applies
     *                              to vertical orientations). Set it to 0 to disable and prevent
     *                              it from being used.
     */
    public SpacesItemDecoration(
            Context context, int left, int right, int top, int bottom, int extraFirstItemSpacing) {

        Preconditions.checkNotNull(context, "Context can't be null");
        Point point = UIUtils.getScreenSize(context);
        mScreenHeight = point.y;
        mLeftSpacing = left;
        mRightSpacing = right;
        mTopSpacing = top;
        mBottomSpacing = bottom;
        mFirstItemTopSpacing = extraFirstItemSpacing;
    }

    @Override
    public void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = mLeftSpacing;
        outRect.right = mRightSpacing;
        outRect.top = mTopSpacing;
        outRect.bottom = mBottomSpacing;

        // Can be RecyclerView.NO_POSITION (-1) for a view not yet laid out, which matches neither
        // branch.
        int position = parent.getChildLayoutPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int size = lm.getItemCount();

        // The first item only gets extra top space. If it is also the last item, the bottom
        // adjustment below is skipped.
        if (position == 0 && mFirstItemTopSpacing > 0) {
            outRect.top += mFirstItemTopSpacing;

        } else if (position == size - 1 && view instanceof FeedVideoLayout) {
            FeedVideoLayout feedVideoLayout = (FeedVideoLayout)view;
            // Lets the last video's surface centre reach mid-screen. For example, a 1920 px
            // screen, 600 px surface and 100 px header give offset 300 + 100 = 400, so bottom is
            // 960 - 400 = 560. Before measurement both heights are 0, which gives half the screen.
            int offset = feedVideoLayout.getVideoSurfaceContainer().getHeight() / 2 +
                    feedVideoLayout.getHeaderContainer().getHeight();
            // Clamped at 0 for items taller than half the screen, and this replaces mBottomSpacing
            // instead of adding to it.
            outRect.bottom = Math.max(0, mScreenHeight / 2 - offset);
        }
    }
}
