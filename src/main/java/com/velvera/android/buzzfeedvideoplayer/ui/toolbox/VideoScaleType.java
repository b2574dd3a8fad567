package com.velvera.android.buzzfeedvideoplayer.ui.toolbox;

/**
 * Apart from NONE, these names and meanings follow android.widget.ImageView.ScaleType. The FIT
 * modes differ only in where the leftover space goes. For example, a 16:9 video in a square view
 * under FIT_CENTER leaves equal bands above and below it. Under CENTER_CROP the same video is
 * scaled until its height fills the view, and its left and right sides are cut off.
 */
public enum VideoScaleType {
  /**
   * Video has been clipped beyond the bounds of the player view and will appear
   * to be "cropped".
   * */
  NONE,

  /**
   * Video fills the entire player view and ignores the aspect ratio.
   * */
  FIT_XY,

  /**
   * Scale the media uniformly (maintain the media's aspect ratio) so that both
   * dimensions (width and height) of the media will be equal to or less than
   * the corresponding dimension of the view (minus padding). The media will be
   * placed at the top of the view, with potential blank space at the bottom
   * (if the view's height is bigger than the media's height.)
   * */
  FIT_START,

  /**
   * Scale the media uniformly (maintain the media's aspect ratio) so that both
   * dimensions (width and height) of the media will be equal to or less than
   * the corresponding dimension of the view (minus padding). The media will be
   * centered in the player view, with potential blank space at the top, bottom,
   * right and/or left sides (only one of top/bottom or right/left will occur).
   * */
  FIT_CENTER,

  /**
   * Scale the media uniformly (maintain the media's aspect ratio) so that both
   * dimensions (width and height) of the media will be equal to or less than
   * the corresponding dimension of the view (minus padding). The media will be
   * placed at the bottom of the view, with potential blank space at the top
   * (if the view's height is bigger than the media's height.)
   * */
  FIT_END,

  /**
   * The media is centered in the view, but not scaled.
   * */
  CENTER,

  /**
   * The media will be scaled uniformly (maintain the video's aspect ratio)
   * so that both dimensions (width and height) of the media will be equal
   * to or larger than the corresponding dimension of the view (minus padding).
   * The media will be centered in the view, with potential clipping on
   * top/bottom or right/left (only occurs on one edge).
   * */
  CENTER_CROP,

  /**
   * The media will be scaled uniformly (maintain the video's aspect ratio)
   * so that both dimensions (width and height) of the media will be equal to or
   * less than the corresponding dimension of the view (minus padding).
   * The media will be centered in the view, with potential blank space at the
   * top, bottom, right and/or left (only one of top/bottom or right/left will occur).
   * */
  CENTER_INSIDE,
}
