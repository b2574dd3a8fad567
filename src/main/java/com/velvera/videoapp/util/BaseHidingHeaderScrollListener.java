package com.velvera.videoapp.util;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import com.velvera.videoapp.ui.view.SmoothLinearLayoutManager;

/**
 * A {@link RecyclerView.OnScrollListener} that hides / changes visibility of views that
 * operate as headers and should hide/show on scroll down and up.
 */
public abstract class BaseHidingHeaderScrollListener extends RecyclerView.OnScrollListener {

    // Header should hide only if mHeaderOffset > HIDE_THRESHOLD.
    private static final int HIDE_THRESHOLD = 70;

    // Header should show only if (mHeaderHeight - mHeaderOffset) > SHOW_THRESHOLD.
    private static final int SHOW_THRESHOLD = 100;

    /**
     * Set while a drag moves the header. It is consumed by the first scroll-state change that is
     * not dragging.
     */
    private boolean mPendingSnap = false;
    private boolean mSnapToPositionEnabled = true;
    private final int mHeaderHeight;
    /**
     * Pixels the header is pushed up: 0 is fully shown and mHeaderHeight is fully hidden.
     */
    private int mHeaderOffset = 0;
    private boolean mHeaderVisible = true;

    /**
     * Builds a new listener for a header of the given height.
     *
     * @param headerHeight The height of the header in pixels.
     */
    public BaseHidingHeaderScrollListener(final int headerHeight) {
        mHeaderHeight = headerHeight;
    }

    /**
     * Called when the header is hidden.
     */
    public abstract void onHeaderHide();

    /**
     * Called when the header is visible again.
     */
    public abstract void onHeaderShow();

    /**
     * Called when the header changes its offset.
     *
     * @param headerOffset The current header offset.
     */
    public abstract void onHeaderMoved(final int headerOffset);

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The end of a drag (settling or idle) snaps the header. Otherwise, coming to rest at the
        // very top always reveals it.
        if (mSnapToPositionEnabled && newState != RecyclerView.SCROLL_STATE_DRAGGING && mPendingSnap) {
            snapToNearestPosition();
            mPendingSnap = false;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, -1)) {
            setVisible();
        }
    }

    public void snapToNearestPosition() {
        // The threshold depends on the starting state. With a 150px header, a shown header hides
        // once the offset passes 70, and a hidden one shows again only if the offset is below 50.
        if (mHeaderVisible) {
            if (mHeaderOffset > HIDE_THRESHOLD) {
                setInvisible();
            } else {
                setVisible();
            }
        } else {
            if ((mHeaderHeight - mHeaderOffset) > SHOW_THRESHOLD) {
                setVisible();
            } else {
                setInvisible();
            }
        }
    }

    private void setVisible() {
        // The callback fires only when the offset actually changes. The flag is updated either
        // way.
        if (mHeaderOffset > 0) {
            onHeaderShow();
            mHeaderOffset = 0;
        }
        mHeaderVisible = true;
    }

    private void setInvisible() {
        if (mHeaderOffset < mHeaderHeight) {
            onHeaderHide();
            mHeaderOffset = mHeaderHeight;
        }
        mHeaderVisible = false;
    }

    /**
     * Handle the offset moves between show/hide and the visibility callbacks
     */
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // Scrolls produced by a programmatic snap must not move the header.
        if (recyclerView.getLayoutManager() instanceof SmoothLinearLayoutManager) {
            SmoothLinearLayoutManager linearLayoutManager = (SmoothLinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager.isSnappingToPosition()) {
                return;
            }
        }

        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || !mSnapToPositionEnabled) {
            mPendingSnap = mSnapToPositionEnabled;
            // Clipping happens before reporting and before dy is added. onHeaderMoved therefore
            // always gets a value in 0..mHeaderHeight, but one event late. For example, offset
            // 140, height 150 and dy 30 leave 170 until the next event clips it.
            clipToolbarOffset();
            onHeaderMoved(mHeaderOffset);

            if ((mHeaderOffset < mHeaderHeight && dy > 0) || (mHeaderOffset > 0 && dy < 0)) {
                mHeaderOffset += dy;
            }
        }
        super.onScrolled(recyclerView, dx, dy);
    }

    /**
     * Clip the top offset to the min/max values
     */
    private void clipToolbarOffset() {
        if (mHeaderOffset > mHeaderHeight) {
            mHeaderOffset = mHeaderHeight;
        } else if (mHeaderOffset < 0) {
            mHeaderOffset = 0;
        }
    }

    public void forceHide() {
        resetVisibility(false);
        // Unlike setInvisible, this calls onHeaderHide even if the header is already hidden.
        onHeaderHide();
        mHeaderVisible = false;
    }

    /**
     * Reset the listener info to the given visibility
     */
    public void resetVisibility(final boolean visible) {
        // Does not call the show or hide callbacks.
        mHeaderOffset = visible ? 0 : mHeaderHeight;
        mHeaderVisible = visible;
    }

    public void setSnapToPositionEnabled(final boolean enabled) {
        mSnapToPositionEnabled = enabled;
    }
}
