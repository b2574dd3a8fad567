package com.velvera.android.buzzfeedvideoplayer.ui.toolbox;

/**
 * A width and a height in pixels.
 */
public final class Size {
    public final int width;
    public final int height;

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
