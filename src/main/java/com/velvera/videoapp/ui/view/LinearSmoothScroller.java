/*
 * Smooth scroller that lines the target item's top up with the list's top padding plus a settable
 * offset, and times the scroll at 160 ms per inch.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A wrapper for android.support.v7.widget.LinearSmoothScroller. It snaps the view to the start of the list,
 * shifted by a configurable start offset.
 */
public class LinearSmoothScroller extends android.support.v7.widget.LinearSmoothScroller {

    private static final float MILLISECONDS_PER_INCH = 160f;
    private RecyclerView mRecyclerView;
    private int mStartOffset;
    private float mMillisecondsPerPixel;

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Scroll time grows linearly with distance. At 320 dpi the rate is 0.5 ms per pixel, so
        // 300 px takes 150 ms.
        return (int) Math.ceil(Math.abs(dx) * mMillisecondsPerPixel);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        // The deceleration time is fixed at 2000 ms whatever the distance.
        return 2000;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    public LinearSmoothScroller(Context context, RecyclerView recyclerView) {
        super(context);
        // The per-pixel rate is worked out once from the screen density, and the constructor must
        // assign it before any scroll is timed.
        mMillisecondsPerPixel = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
        this.mRecyclerView = recyclerView;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        // The margins count as part of the item. With SNAP_TO_START, a padding of 0, an offset of
        // 100 and an item top of 400, the result is 100 - 400 = -300.
        int viewStart = layoutManager.getDecoratedTop(view) - params.topMargin;
        int viewEnd = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
        int boundsEnd = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        int boundsStart = layoutManager.getPaddingTop();

        return calculateDtToFit(viewStart, viewEnd, boundsStart + mStartOffset, boundsEnd, snapPreference);
    }

    public void setStartOffset(int offset) {
        mStartOffset = offset;
    }
}
