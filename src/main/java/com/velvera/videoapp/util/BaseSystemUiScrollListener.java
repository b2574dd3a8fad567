package com.velvera.videoapp.util;

import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that hides the system UI after a delay once scrolling stops,
 * and shows it again when the user starts dragging or reaches the top.
 */
public abstract class BaseSystemUiScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Delay in milliseconds before hiding, as postDelayed takes it: 3000 is three seconds.
     */
    private static final int DEFAULT_UI_HIDE_THRESHOLD = 3000;
    /**
     * Bound to the looper of the thread that constructs this listener, which is also where
     * mHideRunnable runs.
     */
    private final Handler mHandler = new Handler();
    private boolean mPendingHide = false;
    private boolean mIsScrolledToTop = false;
    private int mHideThreshold = DEFAULT_UI_HIDE_THRESHOLD;
    private int mCurrentState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Method called when we should show the System UI again.
     */
    public abstract void onSystemUiShow();

    /**
     * Method called when we should hide the System UI.
     */
    public abstract void onSystemUiHide();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        mCurrentState = newState;

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // The flag keeps repeated drag-state events from calling onSystemUiShow again for the
            // same gesture.
            if (!mPendingHide) {
                // Show the system UI when a drag starts and hide it again once scrolling stops.
                show();
                mPendingHide = true;
            }
        } else {
            if (recyclerView.getChildCount() > 0) {
                // With no children, or at the top, nothing is posted and the pending flag is left
                // as is.
                if (mPendingHide && !mIsScrolledToTop) {
                    mHandler.postDelayed(mHideRunnable, mHideThreshold);
                    mPendingHide = false;
                }
            }
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Reaching the top of the list shows the system UI and cancels any pending hide.
        if (!mIsScrolledToTop && !ViewCompat.canScrollVertically(recyclerView, -1)) {
            show();
            mPendingHide = false;
            mIsScrolledToTop = true;
        } else {
            // Otherwise, we have left the top of the list once it can scroll up again.
            if (ViewCompat.canScrollVertically(recyclerView, -1)) {
                mIsScrolledToTop = false;
            }
        }
    }

    private void show() {
        // Cancel any pending hide before showing.
        cancelPendingHide();
        onSystemUiShow();
    }

    public void cancelPendingHide() {
        // Removes every queued post of the runnable, not just the last one.
        mHandler.removeCallbacks(mHideRunnable);
    }

    // region Getter and setter
    public boolean isScrolledToTop() {
        return mIsScrolledToTop;
    }

    public boolean isDragging() {
        return mCurrentState == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    public void setHideThreshold(int hideThreshold) {
        mHideThreshold = hideThreshold;
    }
    // endregion

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            onSystemUiHide();
        }
    };
}
