/*
 * Draws one filled circle centred on a point the caller sets. It either grows from zero to 1.2
 * times the longer screen side, or shrinks back from that size. Each start call drops any running
 * animation and builds a new TimeAnimator, whose ticks work out the radius from elapsed time and
 * redraw. When elapsed time reaches the duration, the animation is cleared and the optional
 * listener is told. Detaching from the window clears the animation without telling the listener.
 */
package com.velvera.videoapp.ui.view;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Simple custom view to display a ripple effect.
 */
public class RippleView extends View implements TimeAnimator.TimeListener {

    private static final int DEFAULT_RIPPLE_COLOR = 0xFF000000;

    public interface RippleListener {
        void onRippleFinished(RippleView view);
    }

    /**
     * Null whenever no ripple is running; each start call creates a new one and
     * clearRippleAnimation releases it.
     */
    private TimeAnimator mAnimator;
    private Paint mPaint;

    // These other fields are used to store ripple calculation data for onDraw
    private float mCircleCurrentRadius;
    private float mMaxCircleRadius;
    private float mCircleX;
    private float mCircleY;

    private RippleListener mRippleListener;

    /**
     * Compared against the animator's elapsed time, so it is in milliseconds.
     */
    private float mDuration = 300;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mReverse = false;

    private boolean isAttached = false;

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RippleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public RippleView(Context context) {
        this(context, null, 0);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(DEFAULT_RIPPLE_COLOR);
        mMaxCircleRadius = getMinRippleRadius();
    }

    public void setRippleStartX(float rippleStartX) {
        mCircleX = rippleStartX;
    }

    public void setRippleStartY(float rippleStartY) {
        mCircleY = rippleStartY;
    }

    public void setRippleDuration(float duration) {
        mDuration = duration;
    }

    /**
     * The radius starts at zero, and the invalidate draws that empty state before the first tick.
     */
    public void startRipple() {
        clearRippleAnimation();
        mReverse = false;
        mCircleCurrentRadius = 0;
        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener(this);
        mAnimator.start();
        invalidate();
    }

    /**
     * During the start delay the circle is drawn at full size, because the radius is set to the
     * maximum before the animator starts ticking.
     */
    public void startReverseRipple(long delay) {
        clearRippleAnimation();
        mReverse = true;
        mCircleCurrentRadius = mMaxCircleRadius;
        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener(this);
        mAnimator.setStartDelay(delay);
        mAnimator.start();
        invalidate();
    }

    public boolean isAttached() {
        return isAttached;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long dt) {
        // Do not show the entire animation based on deltaTime, instead show totalTime % duration.
        if (totalTime >= mDuration) {
            // Clearing snaps the radius to its end value, and the redraw below shows that final
            // frame.
            onRippleFinished();
            invalidate();
            return;
        }

        // Directly use interpolator method to retrieve current animation progress.
        float radiusFraction = mInterpolator.getInterpolation(
                (totalTime % mDuration) / mDuration);

        // Example: with the default 300 ms and the linear interpolator, a tick at 75 ms gives
        // fraction 0.25, so a forward ripple is a quarter of the maximum radius and a reverse
        // ripple is three quarters.
        if (mReverse) {
            mCircleCurrentRadius = (1 - radiusFraction) * mMaxCircleRadius;
        } else {
            mCircleCurrentRadius = radiusFraction * mMaxCircleRadius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCircleX, mCircleY, mCircleCurrentRadius, mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        clearRippleAnimation();
    }

    /**
     * Example: a 1080 by 1920 display gives 1920 × 1.2 = 2304 pixels.
     */
    private float getMinRippleRadius() {
        Display display = ((WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return (float) (Math.max(screenSize.x, screenSize.y) * 1.2);
    }

    /**
     * The animator is released before the listener runs, so the listener can start a new ripple
     * without it being cleared again.
     */
    protected void onRippleFinished() {
        clearRippleAnimation();
        if (mRippleListener != null) {
            mRippleListener.onRippleFinished(this);
        }
    }

    /**
     * A running animation is cut short at its end state: zero radius for reverse, full radius for
     * forward. The time listener is removed before the reference is dropped.
     */
    private void clearRippleAnimation() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                if (mReverse) {
                    mCircleCurrentRadius = 0;
                } else {
                    mCircleCurrentRadius = mMaxCircleRadius;
                }
                mAnimator.end();
            }

            mAnimator.setTimeListener(null);
            mAnimator = null;
        }
    }

    public void setRippleViewListener(RippleListener rippleViewListener) {
        mRippleListener = rippleViewListener;
    }
}
