/*
 * Loads font files from the app's assets by path and caches each Typeface so that later requests
 * reuse it. The text-view helper goes through that cache to apply a font to a view.
 */
package com.velvera.videoapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * A container for typefaces.
 */
public class Typefaces {

    private Typefaces() {
        // utility class
    }

    /**
     * File names to pass as the asset path to get or setFontForTextView, relative to the assets
     * root.
     */
    public static final class Proxima {
        public static final String REGULAR = "ProximaNova-Regular.otf";
        public static final String LIGHT = "ProximaNova-Light.otf";
        public static final String LIGHT_ITALIC = "ProximaNova-LightItalic.otf";
        public static final String REGULAR_ITALIC = "ProximaNova-RegItalic.otf";
        public static final String SEMIBOLD = "ProximaNova-Semibold.otf";
        public static final String BOLD = "ProximaNova-Bold.otf";
        public static final String EXTRABOLD = "ProximaNova-Extrabold.otf";
        public static final String BOLD_ITALICS = "ProximaNova-BoldIt.otf";
    }

    /**
     * Shared by all callers and keyed by asset path.
     */
    private static final Hashtable<String, Typeface> mCache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // Locking the whole lookup makes the check and the put one step, so two threads cannot
        // both create the same font.
        synchronized (mCache) {
            if (!mCache.containsKey(assetPath)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                mCache.put(assetPath, t);
            }

            return mCache.get(assetPath);
        }
    }

    public static void setFontForTextView(String fontAssetPath, TextView textView) {
        // A null view or an empty path does nothing, and the view keeps its current typeface.
        if (textView != null && !TextUtils.isEmpty(fontAssetPath)) {
            Typeface typeface = get(textView.getContext(), fontAssetPath);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
