package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.velvera.videoapp.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.support.v7.widget.RecyclerView} that allows observation of scrolling and dispatching of touch events to
 * its children.
 */
public class ObservableRecyclerView extends RecyclerView {

    /**
     * Quintic ease-out: f(t) = (t - 1)^5 + 1, so f(0) = 0 and f(1) = 1, fast at the start and slow
     * at the end. For example, t = 0.5 gives 1 - 0.03125 = 0.96875.
     */
    private static final Interpolator sQuinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /** Velocity above which we should disable dispatchTouchEvent() passing. **/
    private static final float VELOCITY_THRESHOLD = 2000;

    private ScrollerCompat mScroller;
    @Nullable
    private List<OnScrollListener> mScrollListeners;

    public ObservableRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mScroller = ScrollerCompat.create(getContext(), sQuinticInterpolator);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The local scroller is started only when the framework accepted the fling, and onFling
        // listeners are notified only in that case.
        boolean didFling = super.fling(velocityX, velocityY);
        if (didFling) {
            // Mirror the fling in a local scroller so the current velocity can be queried.
            mScroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (mScrollListeners != null) {
                // Listeners are called in reverse order of registration, so the last one added is
                // notified first.
                for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
                    mScrollListeners.get(i).onFling(velocityX, velocityY);
                }
            }
        }
        return didFling;
    }

    /**
     * Unlike {@link #fling(int, int)}, this is synchronous.
     * This will stop the scrolling right away, and also stop any animations in the children
     * using direct dispatch in {@link #onTouchEvent(MotionEvent)}
     */
    @Override
    public void stopScroll() {
        super.stopScroll();
        // The mirrored scroller is aborted too, so it stops along with the real scroll.
        mScroller.abortAnimation();
    }

    /**
     * Some of the children can be interacting with touch in a certain way, eg. Video playback
     *   is animated based on the position of touch. Because the RecyclerView will only
     *   give touches on a down if it is not flinging, we need to actually dispatch every
     *   touch metadata if the scroller is not running.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The framework handles the event first. Its result decides whether children also get the
        // event directly, and it is returned unchanged.
        boolean hasHandledTouch = super.onTouchEvent(e);
        int action = e.getAction();

        // Allows for a bit of velocity to be nice.
        if (hasHandledTouch && getCurrVelocity() <= VELOCITY_THRESHOLD
                // We shouldn't be passing through any events that aren't UP or DOWN.
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {

            // Only DOWN and UP events reach the children, and only while the mirrored fling is at
            // or below 2000 px/s.
            for (int i = 0; i < getChildCount(); i++) {
                UIUtils.dispatchTouchEventRecursive(e, getChildAt(i));
            }
        }

        return hasHandledTouch;
    }

    /**
     * Returns the current scroll speed in pixels per second. **must call after fling**
     */
    public float getCurrVelocity() {
        // computeScrollOffset advances the scroller to the current time. Without it,
        // getCurrVelocity reports the velocity from the last computed step.
        mScroller.computeScrollOffset();
        return mScroller.getCurrVelocity();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        // The list is created on first use, so it stays null until a listener is added. Every
        // reader checks for null.
        if (mScrollListeners == null) {
            mScrollListeners = new ArrayList<>();
        }
        mScrollListeners.add(listener);
        // The listener is also registered with the base class so it gets the normal scroll
        // callbacks. The local list is used only to deliver onFling.
        super.addOnScrollListener(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(listener);
        }
        super.removeOnScrollListener(listener);
    }

    @Override
    public void clearOnScrollListeners() {
        if (mScrollListeners != null) {
            mScrollListeners.clear();
        }
        super.clearOnScrollListeners();
    }

    /**
     * Adds onFling, which is called only from this view's fling() after the framework accepted the
     * fling.
     */
    public abstract static class OnScrollListener extends RecyclerView.OnScrollListener {

        public void onFling(int velocityX, int velocityY) {}
    }
}
