/*
 * Applies one of a fixed set of typefaces to an AppCompatTextView, chosen by an integer bfFont
 * attribute. The constructor reads that id and maps it to a FontStyle. init then loads the
 * matching asset font through getTypeface, which keeps one Typeface per style in a static map
 * shared by every instance, so each font file is read from assets at most once per process. In the
 * layout editor no font is loaded, and empty text is replaced by placeholder text.
 */
package com.velvera.videoapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velvera.videoapp.R;

import java.util.Map;

public class BFTextView extends AppCompatTextView {
    /**
     * Shared by all instances and written only by getTypeface.
     */
    private static Map<FontStyle, Typeface> sTypeFaces = new ArrayMap<>();

    // The default value.
    private FontStyle mFontStyle = FontStyle.REGULAR;

    @SuppressWarnings("UnusedDeclaration")
    public BFTextView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public BFTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public BFTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Custom attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BFTextView, 0, 0);

        try {
            // The bfFont attribute holds the font id; when the attribute is absent, REGULAR's id is
            // used.
            int id = a.getInteger(R.styleable.BFTextView_bfFont, FontStyle.REGULAR.id);
            mFontStyle = FontStyle.getFontStyleFromId(id);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if reading the
            // attribute throws.
            a.recycle();
        }

        init(context);
    }

    @SuppressLint("SetTextI18n")
    private void init(Context context) {
        if (isInEditMode()) {
            if (TextUtils.isEmpty(getText())) {
                setText("Proxima Nova");
            }
        } else {
            setTypeface(getTypeface(context, mFontStyle));
        }
    }

    /**
     * Example: the first BOLD view creates the typeface from BOLD's asset path and stores it in
     * the map, and later BOLD views get that same Typeface object back without touching the
     * assets.
     */
    private static Typeface getTypeface(Context context, FontStyle fontStyle) {
        Typeface typeface = sTypeFaces.get(fontStyle);
        if (null == typeface) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontStyle.location);
            sTypeFaces.put(fontStyle, typeface);
        }
        return typeface;
    }

    private enum FontStyle {
        REGULAR(0, "ProximaNova-Regular.otf"),
        REGULAR_ITALIC(1, "ProximaNova-RegItalic.otf"),
        SEMIBOLD(2, "ProximaNova-Semibold.otf"),
        SEMIBOLD_ITALIC(3, "ProximaNova-SemiboldItalic.otf"),
        BOLD(4, "ProximaNova-Bold.otf"),
        BOLD_ITALIC(5, "ProximaNova-BoldIt.otf"),
        EXTRABOLD(6, "ProximaNova-Extrabold.otf"),
        LIGHT(7, "ProximaNova-Light.otf"),
        LIGHT_ITALIC(8, "ProximaNova-LightItalic.otf");

        public final int id;
        public final String location;

        FontStyle(int id, String location) {
            this.id = id;
            this.location = location;
        }

        /**
         * Linear scan in declaration order: an id of 4 returns BOLD, while an id with no match,
         * such as 42, falls through to REGULAR.
         */
        public static FontStyle getFontStyleFromId(int id) {
            for (FontStyle currentValue : FontStyle.values()) {
                if (currentValue.id == id) {
                    return currentValue;
                }
            }
            // If the value wasn't found, return the default value.
            return REGULAR;
        }
    }
}
