/*
 * Extends Leanback's image card with an optional text overlay drawn as the view's foreground.
 * setForegroundText converts a fixed 28sp size to pixels and wraps the text in a private Drawable,
 * which splits the text into lines and draws them white and centred within its bounds.
 */
package com.velvera.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Leanback's ImageCardView that can also show a text over the whole card, as the "See More" card
 * does.
 */
public class ImageCardView extends androidx.leanback.widget.ImageCardView {
    private static final int FOREGROUND_TEXT_SIZE_SP = 28;

    public ImageCardView(Context context) {
        super(context);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lines split at '\n' are centred on the card; an empty text removes the overlay.
     */
    public void setForegroundText(CharSequence text) {
        // Null and "" both count as empty and clear any earlier overlay.
        if (TextUtils.isEmpty(text)) {
            setForeground(null);
        } else {
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    FOREGROUND_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            setForeground(new TextDrawable(text, size));
        }
    }

    /**
     * Drawable that only paints text. Alpha and colour filter go straight to the paint, and it
     * reports itself translucent because it covers only the glyph pixels.
     */
    private static class TextDrawable extends Drawable {
        private final String[] mLines;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextDrawable(CharSequence text, float textSize) {
            // String.split drops trailing empty strings, so "a\nb\n" yields two lines, not three.
            mLines = text.toString().split("\n");
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // For three lines, the first baseline sits one font spacing above the centre. The
            // ascent/descent term then places the middle line's baseline so that its glyph box,
            // not the baseline itself, is centred.
            float lineHeight = mPaint.getFontSpacing();
            // baseline of the first line, so that the block of lines sits in the middle
            float y = bounds.exactCenterY() - lineHeight * (mLines.length - 1) / 2
                    - (mPaint.ascent() + mPaint.descent()) / 2;
            for (String line : mLines) {
                // The CENTER alignment set in the constructor makes x the middle of each line, so
                // every line is centred horizontally on its own.
                canvas.drawText(line, bounds.exactCenterX(), y, mPaint);
                y += lineHeight;
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
