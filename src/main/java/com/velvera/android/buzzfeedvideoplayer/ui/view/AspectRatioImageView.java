package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the aspect ratio of its drawable.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Drawable drawable = getDrawable();
        // Drawables without a size (colours, shapes without one) keep the measured height.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            final int width = getMeasuredWidth();
            setMeasuredDimension(width,
                    width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
