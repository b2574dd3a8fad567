/*
 * Draws the image of an AspectRatioImageView, then strokes a rectangular border over it in a color
 * and pixel thickness read from XML. The paint is built once in init from those values and reused
 * on every draw.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.velvera.android.buzzfeedvideoplayer.ui.view.AspectRatioImageView;
import com.velvera.videoapp.R;

public final class BorderAspectRatioImageView extends AspectRatioImageView {
    private static final int DEFAULT_LINE_COLOR = 0x59FFFFFF;

    private Paint mBorderPaint;
    private Rect mBounds;
    private int mBorderColor;
    private int mBorderThickness;

    public BorderAspectRatioImageView(Context context) {
        this(context, null);
    }

    public BorderAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderAspectRatioImageView);
        mBorderColor = typedArray.getColor(R.styleable.BorderAspectRatioImageView_borderColor, DEFAULT_LINE_COLOR);
        // Thickness defaults to 0, which Paint strokes as a one-pixel hairline rather than drawing
        // no border.
        mBorderThickness = typedArray.getDimensionPixelSize(R.styleable.BorderAspectRatioImageView_borderThickness, 0);
        typedArray.recycle();

        init();
    }

    private void init() {
        mBounds = new Rect();
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(mBounds);
        // The border follows the canvas clip bounds, inset by one pixel on each side. mBounds is
        // reused here so that drawing allocates nothing.
        canvas.drawRect(1, 1, mBounds.right - 1, mBounds.bottom - 1, mBorderPaint);
    }
}
