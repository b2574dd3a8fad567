/*
 * When an AppBarLayout child is added, the layout keeps a reference to it and attaches a listener
 * that decides whether the bar is collapsed. It compares the bar's height with its collapsing
 * toolbar's minimum height minus the current offset. That result sets the shadow flag. After the
 * bar itself is drawn, and while the flag is set, a shadow drawable is painted in a strip just
 * below the bar's bottom edge. Removing the bar drops the reference and the listener.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velvera.videoapp.R;

/**
 * This class draws a shadow for the app bar layout.
 * This controls drawing of the drop shadow only when the app bar layout is in a collapsed state. It also simulates 'elevation' of 4dp for drawing the shadow.
 */
public class ShadowCoordinatorLayout extends CoordinatorLayout {
    private Drawable mShadowDrawable;
    private AppBarLayout mAppBarLayout;
    private boolean mShadowVisible;
    private OffsetUpdateListener mOffsetUpdateListener;
    /**
     * Height of the shadow strip in pixels, 4 dp converted with the display density; for example
     * 12 px at density 3.
     */
    private float mElevation;

    public ShadowCoordinatorLayout(Context context) {
        this(context, null);
    }

    public ShadowCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        initShadowDrawable();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void initShadowDrawable() {
        mElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mShadowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.header_soft_shadow);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The shadow is drawn right after the bar, so it sits above the bar but below any later
        // children, which can cover it.
        if (child == mAppBarLayout) {
            drawShadow(canvas);
        }
        return result;
    }

    @Override
    public void onViewAdded(View child) {
        if (child instanceof AppBarLayout) {
            mAppBarLayout = (AppBarLayout) child;
            // The listener is created once, bound to the collapsing toolbar found in the first bar
            // added, and reused if another bar is added.
            if (mOffsetUpdateListener == null) {
                mOffsetUpdateListener = new OffsetUpdateListener(mAppBarLayout);
            }
            mAppBarLayout.addOnOffsetChangedListener(mOffsetUpdateListener);
        }
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Clearing the reference stops drawChild from matching and shadowing a bar that has been
        // removed.
        if (mAppBarLayout == child) {
            mAppBarLayout = null;
            if (mOffsetUpdateListener != null && child instanceof AppBarLayout) {
                ((AppBarLayout) child).removeOnOffsetChangedListener(mOffsetUpdateListener);
            }
        }
    }

    void drawShadow(Canvas canvas) {
        // Example: a bar at left 0 with width 1080 and bottom 400, with a 12 px elevation, gives
        // bounds from 0,400 to 1080,412.
        if (mShadowDrawable != null && mShadowVisible) {
            int appBarLeft = mAppBarLayout.getLeft();
            int appBarWidth = mAppBarLayout.getWidth();
            mShadowDrawable.setBounds(appBarLeft, mAppBarLayout.getBottom(), appBarLeft + appBarWidth, mAppBarLayout.getBottom() + (int) mElevation);
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * Updates the flag and redraws this layout, so the change shows at once.
     */
    public void setShadowVisible(boolean shadowVisible) {
        // Comparing first means offset callbacks that leave the state unchanged cause no redraw.
        if (mShadowVisible != shadowVisible) {
            mShadowVisible = shadowVisible;
            invalidate();
        }
    }

    private class OffsetUpdateListener implements AppBarLayout.OnOffsetChangedListener {
        private CollapsingToolbarLayout mCollapsingToolbarLayout;

        /**
         * If the bar has several collapsing toolbar children, the last one found is kept. With
         * none, onOffsetChanged does nothing.
         */
        public OffsetUpdateListener(AppBarLayout appBarLayout) {
            // check the app bar layout for collapsing toolbar layout, use to determine collapsed state
            for (int i = 0; i < appBarLayout.getChildCount(); i++) {
                View view = appBarLayout.getChildAt(i);
                if (view instanceof CollapsingToolbarLayout) {
                    mCollapsingToolbarLayout = (CollapsingToolbarLayout) view;
                }
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (mCollapsingToolbarLayout != null) {
                // determine if is collapsed or not
                float collapsedVisibleHeight = mCollapsingToolbarLayout.getMinimumHeight() - verticalOffset;
                if (appBarLayout.getHeight() == collapsedVisibleHeight) {
                    // collapsed
                    setShadowVisible(true);
                } else {
                    // not collapsed
                    setShadowVisible(false);
                }
            }
        }
    }
}
