package com.velvera.toolkit.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class UIUtil {
    private UIUtil() {
    }

    /**
     * The theme's action bar height in pixels (0 when the theme has none).
     */
    public static int getActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }

    /**
     * The system status bar height in pixels (0 when the platform declares none).
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
