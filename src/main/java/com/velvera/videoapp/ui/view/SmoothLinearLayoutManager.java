package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import timber.log.Timber;

/**
 * Custom LinearLayoutManager that extends smooth scroll to allow for an extended delay for the linear interpolator.
 *
 * A drop in replacement for a linear layout manager in recycler view that can be set from XML.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds.
     */
    public static final int DEFAULT_SMOOTH_SCROLL_DURATION = 2000;

    /**
     * Sizes are extra layout space in pixels beyond the visible area, returned from
     * getExtraLayoutSpace. Larger values lay out more off-screen items ahead of time.
     */
    public enum PreCacheLevel {
        NONE(0),
        SMALL(100),
        MEDIUM(600),
        LARGE(1000);

        public final int size;

        PreCacheLevel(int size) {
            this.size = size;
        }
    }

    @Nullable
    protected RecyclerView mRecyclerView;

    private boolean mIsSnappingToPosition = false;
    private int mAnchorPosition = RecyclerView.NO_POSITION;

    private final PreCacheLevel mPreCacheLevel;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Constructors without an explicit level use MEDIUM (600 px).
        mPreCacheLevel = PreCacheLevel.MEDIUM;
    }

    public SmoothLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPreCacheLevel = PreCacheLevel.MEDIUM;
    }

    public SmoothLinearLayoutManager(Context context, PreCacheLevel preCacheLevel) {
        super(context);
        mPreCacheLevel = preCacheLevel;
    }

    public SmoothLinearLayoutManager(Context context) {
        this(context, PreCacheLevel.MEDIUM);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Held only while attached to a window. It is null otherwise.
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A user drag or reaching idle ends the snap. SETTLING leaves the flag as it is.
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_IDLE:
                mIsSnappingToPosition = false;
                break;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // Perform the delayed scroll if we need to.
        if (mAnchorPosition != RecyclerView.NO_POSITION) {
            // Replays a scroll requested before any children existed. If there are still no
            // children, this call sets the anchor again, but the next line clears it, so the
            // scroll is retried only once.
            scrollToPosition(mAnchorPosition);
            mAnchorPosition = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // For now, always make sure there is vertical orientation
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            Timber.w("Changing orientation for SmoothLinearLayoutManager is disabled. Vertical Orientation is enforced.");
        } else {
            super.setOrientation(orientation);
        }
    }

    /** Returns whether or not we are still trying to settle into the desired position. **/
    public boolean isSnappingToPosition() {
        return mIsSnappingToPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);

        // Handles the case where layout has not been done, and the views have yet to be added.
        // If this is the case, we want to delay the scrolling by a frame, so that it happens after
        // the framework actually adds the views to the ViewGroup, and actually fixes the scroll.
        if (getChildCount() == 0) {
            // Remembered and replayed in the next onLayoutChildren.
            mAnchorPosition = position;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position) {
        smoothScrollToPosition(recyclerView, state, position, 0);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position, int startOffset) {
        smoothScrollToPosition(recyclerView, state, position, startOffset, DEFAULT_SMOOTH_SCROLL_DURATION);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position, int startOffset, final int duration) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext(), recyclerView) {
                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        // Deceleration takes the fixed duration whatever the distance dx, 2000 ms
                        // by default.
                        return duration;
                }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                            int snapPreference) {
                        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroll direction comes from this layout manager.
                        return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
                };

        smoothScroller.setTargetPosition(position);
        smoothScroller.setStartOffset(startOffset);

        // Set before the scroll starts. Cleared in onScrollStateChanged on DRAGGING or IDLE.
        mIsSnappingToPosition = true;
        startSmoothScroll(smoothScroller);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Extra pixels laid out beyond the visible area. For example, MEDIUM gives 600.
        return mPreCacheLevel.size;
    }
}
