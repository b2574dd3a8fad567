/*
 * Draws two red circles on a diagonal whose sizes trade off while the whole view spins, driven by
 * a frame-timed animator. Each tick advances the rotation, recomputes an eased fraction and
 * invalidates, and onDraw turns rotation and fraction into the two radii. The animator should run
 * only while the view is both attached and visible, so the visibility and attach/detach overrides
 * share the attached flag to decide whether to start or end it.
 */
package com.velvera.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.TimeAnimator;

public class BFSpinner extends View implements TimeAnimator.TimeListener {

    private TimeAnimator mAnimator;
    private float mFraction;
    private float mDuration = 1000f;
    /**
     * Degrees per millisecond, computed once from the initial duration: 360 / 1000 = 0.36, one
     * full turn per second; changing the duration later does not update it.
     */
    private float mRotationSpeed = 360f / mDuration;
    private Paint mPaint;
    private Interpolator mInterpolator;

    private float x1, y1, x2, y2;
    private float mCircleRadius;
    private boolean mReverse = false;
    private boolean isAttached = false;
    
    public BFSpinner(Context context) {
        super(context);
        init();
    }

    public BFSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BFSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BFSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Starts the animator only when the view becomes visible while attached; any other visibility,
     * or becoming visible while detached, ends it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if((visibility == View.VISIBLE) && (isAttached)) {
            if(!mAnimator.isRunning()) {
                mAnimator.start();
            }
        } else {
            mAnimator.end();
        }
    }

    public void init() {
        mInterpolator = new AccelerateDecelerateInterpolator();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setARGB(255, 255, 0, 0);

        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener(this);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // Eased position within the current one-second cycle: a totalTime of 2500 gives 500 / 1000
        // = 0.5 before easing.
        mFraction = mInterpolator.getInterpolation((totalTime % mDuration) / mDuration);
        float newRotation = getRotation() + (mRotationSpeed * deltaTime);

        // Example: rotation 359.5 plus 0.36 × 16 ms = 365.26 wraps to 5.26 and toggles the
        // direction; a value of exactly 360 is kept until the next tick.
        if(newRotation > 360f) {
            newRotation %= 360f;
            mReverse = !mReverse;
        }

        setRotation(newRotation);
        invalidate(); // Calls onDraw
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scale based on the share of a full turn, weighted by the interpolated fraction
        float factor = (getRotation() / 360f) * mFraction;
        // Example: rotation 180 and fraction 0.5 give 0.25, so the first circle gets a quarter of
        // the radius and the second three quarters; reversed, they swap, and the two radii always
        // sum to the full radius.
        if(mReverse) {
            factor = 1 - factor;
        }
        canvas.drawCircle(x1, y1, mCircleRadius * factor, mPaint);
        canvas.drawCircle(x2, y2, mCircleRadius * (1 - factor), mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // The listener is cleared on detach, so it is set again here before restarting.
        mAnimator.setTimeListener(this);
        if((!mAnimator.isRunning()) && (getVisibility() == View.VISIBLE)) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        if(mAnimator.isRunning()) {
            mAnimator.end();
        }
        mAnimator.setTimeListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centres and radius come from the height only: a height of 120 puts the centres at about
        // (40, 40) and (80, 80) with radius 30.
        x1 = y1 = getMeasuredHeight() * 0.333f;
        x2 = y2 = getMeasuredHeight() * 0.666f;
        mCircleRadius = getMeasuredHeight() / 4f;
    }
}
