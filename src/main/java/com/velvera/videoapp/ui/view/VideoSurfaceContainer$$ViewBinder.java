/*
 * Copies five views of the inflated layout, found by resource id, into the container's typed
 * fields, and clears those fields on unbind.
 */
package com.velvera.videoapp.ui.view;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.ui.view.SingleProgressLayout;
import com.velvera.videoapp.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;

public class VideoSurfaceContainer$$ViewBinder<T extends VideoSurfaceContainer> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from the container's ButterKnife.bind(this) with the container as source, which is why
   * initializeViews inflates the layout first; a missing id or wrong view type fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup before its cast into the typed field.
    View view;
    view = finder.findRequiredView(source, R.id.video_content_frame, "field 'mContentFrame'");
    target.mContentFrame = (AspectRatioFrameLayout) finder.castView(view, R.id.video_content_frame, "field 'mContentFrame'");
    view = finder.findRequiredView(source, R.id.video_surface_curtain, "field 'mCurtainView'");
    target.mCurtainView = (ImageView) finder.castView(view, R.id.video_surface_curtain, "field 'mCurtainView'");
    view = finder.findRequiredView(source, R.id.video_surface_texture, "field 'mTextureView'");
    target.mTextureView = (TextureView) finder.castView(view, R.id.video_surface_texture, "field 'mTextureView'");
    view = finder.findRequiredView(source, R.id.video_surface_progress, "field 'mProgressLayout'");
    target.mProgressLayout = (SingleProgressLayout) finder.castView(view, R.id.video_surface_progress, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.video_surface_debug_view, "field 'mDebugTextView'");
    target.mDebugTextView = (TextView) finder.castView(view, R.id.video_surface_debug_view, "field 'mDebugTextView'");
  }

  /**
   * After this, container methods that use these fields without a null check would throw;
   * setContentFrameAspectRatio alone checks first.
   */
  @Override public void unbind(final T target) {
    target.mContentFrame = null;
    target.mCurtainView = null;
    target.mTextureView = null;
    target.mProgressLayout = null;
    target.mDebugTextView = null;
  }
}
