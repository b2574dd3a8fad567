/*
 * Dims every part of a RecyclerView except the focused item by drawing a black mask from an item
 * decoration, and keeps the system UI hidden while that mask is up. Snap events from the
 * AutoFocusController turn immersive mode on, either at once or after the scroll settles to idle.
 * A drag of more than a few pixels turns it off, and so does a user snap onto adapter position 0.
 * The inner listeners share the mode flags, the focused view holder and the visibility flag.
 * attachView must run before any of them do work, and detachView removes them and resets the mask
 * to transparent.
 */
package com.velvera.videoapp.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.SystemUiActionListener;

import timber.log.Timber;

public class ImmersiveModeController {

    private static final int VISIBLE_MASK_ALPHA = 204; // 0.8f
    private static final long DEFAULT_ALPHA_ANIMATION_DURATION = 1000;//ms
    private static final int FADE_IN_DELAY = 1000;//ms
    /**
     * The accumulated vertical drag must be strictly greater than this to leave immersive mode.
     * For example, dy values of 1 then 2 give 3, which exits.
     */
    private static final float DRAG_DISPLACEMENT_THRESHOLD = 2f; //px

    private SystemUiActionListener mSystemUiActionListener;
    private RecyclerView mRecyclerView;
    private AutoFocusController mAutoFocusController;
    /**
     * This is the view holder that the mask leaves uncovered. It is seeded in attachView, replaced
     * on focus gain and set to null on focus loss; when it is null, the whole list is masked.
     */
    private RecyclerView.ViewHolder mCurrentFocusViewHolder;

    private MaskItemDecoration mMaskItemDecoration = new MaskItemDecoration();
    private OnScrollListenerInternal mOnScrollListenerInternal = new OnScrollListenerInternal();
    private SystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener = new SystemUiVisibilityChangeListener();
    private AutoFocusController.OnFocusChangeListener mOnFocusChangeListener;

    private boolean mImmersiveMode = false;
    /**
     * Holds the signed sum of dy while dragging only, so small moves in opposite directions cancel
     * out; it is reset on idle and on settling.
     */
    private int mTotalDragDisplacement = 0;

    /**
     * Set by ANIMATED_SNAP and cleared by a new drag; on idle it is turned into immersive mode
     * with a FADE_IN_DELAY start delay.
     */
    private boolean mPendingImmersiveMode = false;

    /**
     * Starts false, so the animation-start hide and the system UI listener do nothing until the
     * host reports the view as visible.
     */
    private boolean mVisible = false;
    private boolean mAttached = false;

    /**
     * Tells the controller to start handling scroll/view changes.
     */
    public void attachView(SystemUiActionListener systemUiActionListener, RecyclerView listView, AutoFocusController autoFocusController) {
        mSystemUiActionListener = Preconditions.checkNotNull(systemUiActionListener, "SystemUiActionListener cant be null");

        mRecyclerView = Preconditions.checkNotNull(listView, "RecyclerView cant be null");
        mAutoFocusController = Preconditions.checkNotNull(autoFocusController, "AutoFocusController cant be null");

        // The scroll listener, decoration, focus listener and system UI listener registered here
        // are the same instances that detachView removes.
        mRecyclerView.addOnScrollListener(mOnScrollListenerInternal);
        mRecyclerView.addItemDecoration(mMaskItemDecoration);

        // The debug preference is read once for each attach.
        mMaskItemDecoration.setDebugDrawEnabled(PrefUtils.isDebugDrawEnabled(mRecyclerView.getContext()));

        mOnFocusChangeListener = new AutoFocusChangeListener();
        mAutoFocusController.addOnFocusChangeListener(mOnFocusChangeListener);

        mSystemUiActionListener.registerSystemUiListener(mSystemUiVisibilityChangeListener);

        mAttached = true;

        // Picks up an item that already had focus before the attach.
        // findViewHolderForAdapterPosition returns null when no holder is laid out at that
        // position, and then the focus stays empty until the next focus change.
        int pos = mAutoFocusController.getCurrentFocusPosition();
        if(pos >= 0) {
            mCurrentFocusViewHolder = listView.findViewHolderForAdapterPosition(pos);
        }
    }

    private void dispatchImmersiveMode(long initialDelay) {
        // Entry needs a focused holder whose adapter position is not 0, so the first item never
        // dims. initialDelay becomes the animator's start delay.
        if(canEnterImmersiveMode()) {
            mImmersiveMode = true;
            mMaskItemDecoration.animateMaskIn(initialDelay);
        }
    }

    private void requestSystemUiChangeIfNeeded(boolean toVisible) {
        // Skips the request when the system UI is already in the wanted state, and does nothing
        // after detach because the listener is null by then.
        if (mSystemUiActionListener != null && mSystemUiActionListener.isSystemUiVisible() != toVisible) {
            mSystemUiActionListener.requestSystemUiAction(toVisible ? SystemUiActionListener.SystemUiAction.SHOW_UI : SystemUiActionListener.SystemUiAction.HIDE_UI);
        }
    }

    private boolean isLandscape() {
        return this.mRecyclerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void onVisibilityChanged(boolean visibility) {
        // Only a real change does anything. In portrait with immersive mode on, showing the view
        // fades the mask back in after a 1000 ms start delay and hides the system UI; hiding it
        // fades the mask out. Landscape leaves the mask alone.
        if(mVisible != visibility) {
            mVisible = visibility;
            if(mImmersiveMode && mAttached && !isLandscape()) {
                if(visibility) {
                    mMaskItemDecoration.animateMaskIn(DEFAULT_ALPHA_ANIMATION_DURATION);
                    requestSystemUiChangeIfNeeded(false);
                } else {
                    mMaskItemDecoration.animateMaskOut();
                }
            }

            if(!mVisible) {
                // Leaving visibility always clears the dim state on the focused item, even outside
                // immersive mode.
                setCurrentFocusViewDimMode(false);
            }
        }
    }

    /**
     * Tells the controller to detach from listening to the dependant source objects and stop performing
     * any controlling activities.
     */
    public void detachView() {
        // The flag makes a second call do nothing, and every listener is removed before the
        // references are set to null.
        if (mAttached) {
            mAttached = false;

            mMaskItemDecoration.cancelAnimation();
            // A later attach starts outside immersive mode, with the mask clear.
            mImmersiveMode = false;
            mPendingImmersiveMode = false;
            // With the target reset to 0, the next animateMaskIn after a new attach sees a change
            // and starts from alpha 0.
            mMaskItemDecoration.mTargetAlpha = 0;
            mMaskItemDecoration.mPaint.setAlpha(0);

            mRecyclerView.removeItemDecoration(mMaskItemDecoration);
            mRecyclerView.removeOnScrollListener(mOnScrollListenerInternal);
            mRecyclerView = null;

            mAutoFocusController.removeOnFocusChangeListener(mOnFocusChangeListener);
            mAutoFocusController = null;

            mSystemUiActionListener.unregisterSystemUiListener(mSystemUiVisibilityChangeListener);
            mSystemUiActionListener = null;

            mCurrentFocusViewHolder = null;
        }
    }

    private void setCurrentFocusViewDimMode(boolean dimMode) {
        RecyclerView.ViewHolder viewHolder = mCurrentFocusViewHolder;
        // Only item views that implement ImmersiveModeListener are told; any other kind is
        // ignored.
        if (viewHolder != null && viewHolder.itemView instanceof ImmersiveModeListener) {
            ((ImmersiveModeController.ImmersiveModeListener) viewHolder.itemView).onImmersiveModeChange(dimMode);
        }
    }

    private boolean canEnterImmersiveMode() {
        return mCurrentFocusViewHolder != null && mCurrentFocusViewHolder.getAdapterPosition() != 0;
    }

    //==============================================================================================
    // Inner types
    //==============================================================================================

    // Draws the dimming mask around the focused item
    private class MaskItemDecoration extends RecyclerView.ItemDecoration implements ValueAnimator.AnimatorUpdateListener {

        /**
         * The paint's alpha is the live mask opacity. The animator writes it, and onDraw and
         * onDrawOver read it.
         */
        protected Paint mPaint;
        protected ValueAnimator mAlphaValueAnimator;
        /**
         * This is the end value of the last request, either 0 or VISIBLE_MASK_ALPHA. It removes
         * repeat requests and tells onAnimationEnd which state was reached.
         */
        private int mTargetAlpha = 0;
        private boolean mIsDebugDrawEnabled;
        private Paint mDebugPaint;
        private Paint mDebugItemPaint;

        public MaskItemDecoration() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.FILL);
            // The decoration is created in a field initializer that runs while mImmersiveMode is
            // still false, so the mask starts fully transparent.
            mPaint.setAlpha(mImmersiveMode ? VISIBLE_MASK_ALPHA : 0); // 0.8f

            mAlphaValueAnimator = new ValueAnimator();
            mAlphaValueAnimator.addUpdateListener(this);
            mAlphaValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // For a fade-out, mImmersiveMode is already false here, so only a fade-in
                    // hides the system UI.
                    if(mVisible && mImmersiveMode) {
                        requestSystemUiChangeIfNeeded(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancel also ends an Animator. Because animateMask sets mTargetAlpha before
                    // it cancels, that end callback reports the new target rather than the old
                    // one.
                    setCurrentFocusViewDimMode(MaskItemDecoration.this.mTargetAlpha == VISIBLE_MASK_ALPHA);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // These are only defaults: animateMask sets the delay and the range on every run, and
            // both directions keep the fixed 1000 ms duration.
            mAlphaValueAnimator.setDuration(DEFAULT_ALPHA_ANIMATION_DURATION);
            mAlphaValueAnimator.setIntValues(0, VISIBLE_MASK_ALPHA); // 0.8f
            mAlphaValueAnimator.setStartDelay(0);
        }

        public void setDebugDrawEnabled(boolean debugDrawEnabled) {
            if(mIsDebugDrawEnabled != debugDrawEnabled) {
                mIsDebugDrawEnabled = debugDrawEnabled;
                if(mIsDebugDrawEnabled) {
                    mDebugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mDebugPaint.setColor(Color.RED);
                    mDebugPaint.setStrokeWidth(5);

                    mDebugItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mDebugItemPaint.setColor(Color.GREEN);
                    mDebugItemPaint.setStrokeWidth(5);
                } else {
                    mDebugPaint = null;
                    mDebugItemPaint = null;
                }
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mPaint.setAlpha((Integer) animation.getAnimatedValue());
            // Asks for a redraw on the next animation frame so the decoration paints with the new
            // alpha.
            mRecyclerView.postInvalidateOnAnimation();
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Draws over the children, above and below the focused item, and leaves its strip
            // open. With a height of 1000 and the item at 300–700, the masked bands are 0–300 and
            // 700–1000.
            if (mCurrentFocusViewHolder != null && mCurrentFocusViewHolder.itemView != null) {
                View itemView = mCurrentFocusViewHolder.itemView;
                c.drawRect(0, 0, parent.getWidth(), itemView.getTop(), mPaint);
                c.drawRect(0, itemView.getBottom(), parent.getWidth(), parent.getHeight(), mPaint);
            } else {
                c.drawRect(0, 0, parent.getWidth(), parent.getHeight(), mPaint);
            }

            if(mIsDebugDrawEnabled) {
                onDebugDrawOver(c, parent, state);
            }
        }

        private void onDebugDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int height = parent.getHeight() / 2;
            c.drawLine(0, height, parent.getWidth(), height, mDebugPaint);
            if (mCurrentFocusViewHolder != null && mCurrentFocusViewHolder.itemView instanceof VideoTarget.Parent) {
                View itemView = mCurrentFocusViewHolder.itemView;
                View surfaceView = (View) ((VideoTarget.Parent) itemView).getVideoTarget();
                // The green line marks the vertical middle of the focused item's video target.
                // With the item top at 200, the target top at 50 and a height of 300, it lands at
                // 400.
                int top = itemView.getTop() + (surfaceView.getHeight() / 2) + surfaceView.getTop();
                c.drawLine(0, top, parent.getWidth(), top, mDebugItemPaint);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // This runs before the children draw, so the rectangle under the focused item shows
            // only through the transparent parts of that item.
            if (mCurrentFocusViewHolder != null && mCurrentFocusViewHolder.itemView != null) {
                View itemView = mCurrentFocusViewHolder.itemView;
                if(mPaint.getAlpha() > 0) {
                    c.drawRect(0, itemView.getTop(), parent.getWidth(), itemView.getBottom(), mPaint);
                }
            }
        }

        public void animateMaskIn(long startDelay) {
            animateMask(startDelay, VISIBLE_MASK_ALPHA);
        }

        public void animateMaskOut() {
            // Asks for the system UI and clears the item's dim state right away, without waiting
            // for the fade to finish.
            animateMask(0, 0);
            requestSystemUiChangeIfNeeded(true);
            setCurrentFocusViewDimMode(false);
        }

        private void animateMask(long startDelay, int targetAlpha) {
            // An unchanged target does nothing, so repeat requests don't restart the fade.
            if(mTargetAlpha != targetAlpha) {
                mTargetAlpha = targetAlpha;

                if(mAlphaValueAnimator.isStarted() || mAlphaValueAnimator.isRunning()) {
                    mAlphaValueAnimator.cancel();
                }

                // Starting from the current alpha keeps a reversal smooth. A fade-in stopped at
                // 120 and then sent out animates from 120 to 0 over the full 1000 ms. If the alpha
                // already equals the target, nothing starts and no end callback fires.
                int currentAlpha = mPaint.getAlpha();

                if(currentAlpha != mTargetAlpha) {
                    mAlphaValueAnimator.setStartDelay(startDelay);
                    mAlphaValueAnimator.setIntValues(currentAlpha, mTargetAlpha);
                    mAlphaValueAnimator.start();
                }
            }
        }

        public void cancelAnimation() {
            // Leaves the paint at whatever alpha it had reached.
            mAlphaValueAnimator.cancel();
        }
    }

    private class AutoFocusChangeListener implements AutoFocusController.OnFocusChangeListener {

        @Override
        public void onFocusChange(RecyclerView.ViewHolder viewHolder, boolean focusState) {
            // The item is told to dim only when it gains focus while immersive mode is on; a loss
            // always un-dims it.
            if (viewHolder != null && viewHolder.itemView instanceof ImmersiveModeListener) {
                ((ImmersiveModeListener) viewHolder.itemView).onImmersiveModeChange(focusState && mImmersiveMode);
            }

            // A loss event clears the current holder whichever holder it names.
            if(focusState) {
                mCurrentFocusViewHolder = viewHolder;
            } else {
                mCurrentFocusViewHolder = null;
            }
        }

        @Override
        public void onSnapAction(AutoFocusController.Action action) {
            switch (action) {
                case QUICK_SNAP:
                case ANIMATED_SNAP:
                    // QUICK_SNAP enters immersive mode at once with no delay. ANIMATED_SNAP waits
                    // for the idle state.
                    if (!mImmersiveMode) {
                        if (action == AutoFocusController.Action.ANIMATED_SNAP) {
                            // Set as pending; it's dispatched once the scroll becomes idle
                            mPendingImmersiveMode = true;
                        } else {
                            dispatchImmersiveMode(0);
                        }
                    }
                    if (isLandscape()) {
                        // To make sure action bar is shown when in landscape mode items enters screen.
                        mSystemUiActionListener.requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI_WITH_DELAYED_HIDE);
                    }
                    break;
                case USER_INITIATED_SNAP:
                // These snaps enter at once and drop any pending request. If immersive mode is
                // already on and the snap lands on position 0, it leaves immersive mode instead.
                case DELAYED_ANIMATED_SNAP:
                    if (!mImmersiveMode) {
                        mPendingImmersiveMode = false;
                        dispatchImmersiveMode(0);
                    } else {
                        if(mCurrentFocusViewHolder != null && mCurrentFocusViewHolder.getAdapterPosition() == 0) {
                            mImmersiveMode = false;
                            mMaskItemDecoration.animateMaskOut();
                        }
                    }
                    break;
            }
        }
    }

    private class SystemUiVisibilityChangeListener implements SystemUiHelper.OnVisibilityChangeListener {

        @Override
        public void onVisibilityChange(boolean visible) {
            // While the list is visible, any outside change is pushed back: hidden while
            // immersive, shown otherwise. The same-state check in requestSystemUiChangeIfNeeded
            // stops the callbacks from looping.
            if(mVisible) {
                requestSystemUiChangeIfNeeded(!mImmersiveMode);
            }
        }
    }

    private class OnScrollListenerInternal extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    mTotalDragDisplacement = 0;
                    if (mPendingImmersiveMode) {
                        dispatchImmersiveMode(FADE_IN_DELAY);
                        mPendingImmersiveMode = false;
                    }
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    // Resetting here means a drag that follows a fling counts from zero.
                    mTotalDragDisplacement = 0;
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    // A new drag drops a pending entry, so the mask doesn't come back under the
                    // user's finger.
                    mPendingImmersiveMode = false;
                    break;
                }
                default: {
                    Timber.e("Invalid scroll state changed , state = " + newState);
                    break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the movement from an active drag counts, and leaving immersive mode lasts until
            // the next snap.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                mTotalDragDisplacement += dy;
                if (mImmersiveMode && Math.abs(mTotalDragDisplacement) > DRAG_DISPLACEMENT_THRESHOLD) {
                    mImmersiveMode = false;
                    mMaskItemDecoration.animateMaskOut();
                }
            }
        }
    }

    public interface ImmersiveModeListener {

        /**
         * Called with true when the mask finishes fading in around the item, or when the item
         * gains focus while immersive mode is on; called with false when the mask fades out or the
         * view is hidden.
         */
        void onImmersiveModeChange(boolean mode);

    }
}
