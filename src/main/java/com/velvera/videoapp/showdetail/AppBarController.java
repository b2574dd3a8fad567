/*
 * Moves an app bar by a RecyclerView's scroll position instead of through the default
 * nested-scroll handling, and slides the bar out or back in when system UI visibility changes.
 * attachView must run before any other call. It installs a Behavior that ignores touches and
 * nested scrolls, registers for scroll and visibility events, and applies a first offset or defers
 * it until the list has laid out. Scroll events derive the offset from the first visible item and
 * push it at once to the Behavior and to the bar's listeners, while visibility changes animate
 * from the offset on screen to the new target. detachView cancels any animation and releases every
 * reference.
 */
package com.velvera.videoapp.showdetail;

import android.animation.ValueAnimator;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.SystemUiActionListener;

public class AppBarController extends RecyclerView.OnScrollListener implements SystemUiHelper.OnVisibilityChangeListener {
    /**
     * Length in milliseconds of the slide animation that runs on each system UI visibility change.
     */
    private static final long APPBAR_ANIMATION_DURATION = 700;

    private SystemUiActionListener mSystemUiActionListener;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AppBarLayoutEx mAppBarLayout;
    /**
     * Created on the first visibility change and reused after that; null before then and after
     * detach.
     */
    private @Nullable ValueAnimator mAnimator;

    /**
     * Target offset in pixels: 0 when the bar is fully shown, negative when it is moved up. Reset
     * to 0 on detach.
     */
    protected int mCurrentTranslationOffset;
    private boolean mIsAttached = false;
    private boolean mSystemUiVisible = true;
    /**
     * Set when attach happens before the list has any children. Cleared once the deferred update
     * runs on the first settling scroll state.
     */
    private boolean mPendingUpdateTranslation = false;
    private Behavior mBehavior;

    /**
     * Attach to the view
     */
    public void attachView(SystemUiActionListener systemUiActionListener, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, AppBarLayoutEx appBarLayout) {
        mSystemUiActionListener = Preconditions.checkNotNull(systemUiActionListener, "SystemUiActionListener cant be null");
        mRecyclerView = Preconditions.checkNotNull(recyclerView, "recyclerView cant be null");
        mLayoutManager = Preconditions.checkNotNull(linearLayoutManager, "linearLayoutManager cant be null");
        mAppBarLayout = Preconditions.checkNotNull(appBarLayout, "appBarLayout cant be null");
        // From here on onVisibilityChange can fire on this instance, until detachView unregisters
        // it.
        mSystemUiActionListener.registerSystemUiListener(this);
        // note: true by default but doesn't hurt to set by real value
        mSystemUiVisible = mSystemUiActionListener.isSystemUiVisible();
        // create and setup behavior that disables the default scroll handling
        mBehavior = new Behavior();
        mRecyclerView.addOnScrollListener(this);
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(mBehavior);
        mIsAttached = true;
        // updateCurrentTranslation reads the view holder of the first visible item, so it runs
        // only once the list has children.
        if (mRecyclerView.getChildCount() > 0) {
            dispatchUpdateCurrentTranslation();
        } else {
            // recycler view doesnt have layout yet. defer updating translation
            mPendingUpdateTranslation = true;
        }
    }

    /**
     * Detach from the view
     */
    public void detachView() {
        // The guard turns a repeated detach, or a detach without a prior attach, into a no-op.
        if (mIsAttached) {
            mIsAttached = false;
            if (mAnimator != null) {
                // The animation is cancelled first so that no further update callback reaches the
                // Behavior and the bar, which are nulled below.
                mAnimator.cancel();
                mAnimator = null;
            }

            mSystemUiActionListener.unregisterSystemUiListener(this);
            mRecyclerView.removeOnScrollListener(this);
            mSystemUiActionListener = null;
            mRecyclerView = null;
            mLayoutManager = null;
            mAppBarLayout = null;
            mBehavior = null;
            mCurrentTranslationOffset = 0;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Only the settling state applies the deferred update; dragging and idle states
                // leave it pending.
                if (mPendingUpdateTranslation) {
                    // recycler view has layout. update pending translation
                    dispatchUpdateCurrentTranslation();
                    mPendingUpdateTranslation = false;
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Zero-delta callbacks, and scrolls while system UI is hidden, leave the offset alone, so
        // the hide animation is not overridden.
        if (dy == 0 || !mSystemUiVisible) {
            return;
        }

        boolean isAnimating = isAnimating();
        // While a visibility animation runs, scrolls below the header are ignored so the animation
        // can finish. Once the header at position 0 is visible, the animation is cancelled and the
        // offset derived from the scroll takes over.
        if (isAnimating) {
            // currently animating
            if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                // cancel current animation
                if (mAnimator != null) {
                    mAnimator.cancel();
                }

                // dispatch updates directly
                dispatchUpdateCurrentTranslation();
            }
        } else {
            // dispatch updates directly
            dispatchUpdateCurrentTranslation();
        }
    }

    private boolean isAnimating() {
        return (mAnimator != null) && mAnimator.isStarted() && mAnimator.isRunning();
    }

    /**
     * Recomputes the target offset, then applies it at once without animation.
     */
    private void dispatchUpdateCurrentTranslation() {
        updateCurrentTranslation();
        dispatchOffsetUpdates(mCurrentTranslationOffset);
    }

    /**
     * Sets the offset on the Behavior, which positions the bar, and notifies the bar's own offset
     * listeners, so both stay in step.
     */
    private void dispatchOffsetUpdates(int offset) {
        mBehavior.setTopAndBottomOffset(offset);
        mAppBarLayout.notifyOnOffsetChanged(offset);
    }

    /**
     * Example: a bar measured at 300 px with an exit-until-collapsed child of minimum height 100
     * has a minimum of -200. A header top at -50 gives -50, a top at -260 is clamped to -200, and
     * any later first position gives -200. With system UI hidden the offset is minus the full
     * height, which puts the whole bar off screen.
     */
    private void updateCurrentTranslation() {
        int translationOffset;
        int minTranslationOffset = getMinOffset(mAppBarLayout);
        int pos = mLayoutManager.findFirstVisibleItemPosition();
        if (!mSystemUiVisible) {
            // system ui hidden. hide appbar coming from off screen
            translationOffset = -mAppBarLayout.getHeight();
        } else {
            switch (pos) {
                case RecyclerView.NO_POSITION:
                    // no visible item. show appbar fully
                    translationOffset = 0;
                    break;
                case 0: {
                    // first item. header in view.
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(pos);
                    // The bar follows the header's decorated top pixel for pixel until it reaches
                    // the minimum offset.
                    translationOffset = mLayoutManager.getDecoratedTop(holder.itemView);
                    translationOffset = Math.max(translationOffset, minTranslationOffset);
                    break;
                }
                default:
                    translationOffset = minTranslationOffset;
                    break;
            }
        }

        mCurrentTranslationOffset = translationOffset;
    }

    /**
     * Returns how far up the bar may move. That is minus its measured height, or minus the
     * measured height less the minimum height of the first child flagged exit-until-collapsed,
     * which keeps that minimum visible.
     */
    private int getMinOffset(AppBarLayout layout) {
        int minOffset = layout.getMeasuredHeight();
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof AppBarLayout.LayoutParams) {
                final AppBarLayout.LayoutParams childLp = (AppBarLayout.LayoutParams) lp;
                final int flags = childLp.getScrollFlags();
                if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                    // If we're set to exit until collapsed, keep the minimum height visible
                    minOffset -= ViewCompat.getMinimumHeight(child);
                    // only the first such child is taken into account
                    break;
                }
            }
        }
        return -minOffset;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // A repeated notification with the same value is ignored, so a running animation is not
        // restarted.
        if (mSystemUiVisible != visible) {
            mSystemUiVisible = visible;
            if (mAnimator == null) {
                mAnimator = new ValueAnimator();
                mAnimator.setInterpolator(new DecelerateInterpolator());
                mAnimator.setDuration(APPBAR_ANIMATION_DURATION);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int offset = (Integer) animation.getAnimatedValue();
                        dispatchOffsetUpdates(offset);
                    }
                });
            } else {
                // A running animation is cancelled, so the new one starts from the offset on
                // screen instead of finishing its old target.
                mAnimator.cancel();
            }

            // set animation values FROM the displayed offset TO end offset
            int curOffset = mBehavior.getTopAndBottomOffset();
            // The start value is read from the Behavior before the target is recomputed, so the
            // slide begins where the bar is now. Example: with a 300 px bar at 0 and system UI now
            // hidden, it animates from 0 to -300 over 700 ms.
            updateCurrentTranslation();
            mAnimator.setIntValues(curOffset, mCurrentTranslationOffset);
            mAnimator.start();
        }
    }

    /**
     * Replaces the default app bar behavior so that touches, flings and nested scrolls never move
     * the bar. Only offsets set by the controller apply.
     */
    public static class Behavior extends AppBarLayout.Behavior {

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
            // disable touch handling
            return false;
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
            // disable touch handling
            return false;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
            // noop. prevent interaction with scroll/fling
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        }

        @Override
        public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
            // noop. prevent fling interaction
            return true;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
            // noop. prevent fling interaction
            return false;
        }

        /**
         * Accepting every nested scroll start, together with the empty callbacks, absorbs the
         * scroll events without moving the bar.
         */
        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
            return true;
        }

        @Override
        public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        }
    }
}
