package com.velvera.android.buzzfeedvideoplayer.ui.toolbox;

/**
 * Controls the scale pivot point of the video.
 */
public enum VideoPivotPoint {
   /**
    * The point that stays fixed while the video is scaled: the top-left corner, the center, or the
    * bottom-right corner.
    */
   LEFT_TOP, CENTER, RIGHT_BOTTOM
}
