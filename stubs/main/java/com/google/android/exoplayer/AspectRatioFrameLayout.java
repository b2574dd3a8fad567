// Stand-in for ExoPlayer r1.5's AspectRatioFrameLayout (the media player is not served): a
// FrameLayout that, once given an aspect ratio, shrinks one side so it keeps that ratio.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    private float mAspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width over height; 0 or less measures as a plain FrameLayout. */
    public void setAspectRatio(float widthHeightRatio) {
        if (mAspectRatio != widthHeightRatio) {
            mAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        if (mAspectRatio > (float) width / height) {
            height = (int) (width / mAspectRatio);
        } else {
            width = (int) (height * mAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
