/*
 * Connects a StandaloneVideoLayout to five of its child views by id and later clears those links.
 * bind fills the layout's package-visible fields from the view hierarchy given as source. unbind
 * sets the same fields back to null, so bind has to run before the layout uses them.
 */
package com.velvera.videoapp.ui.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;

public class StandaloneVideoLayout$$ViewBinder<T extends StandaloneVideoLayout> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView looks up the id under source and is given a
   * description of the field to use in its failure message. castView then converts the result to
   * the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.video_frame, "field 'mVideoFrame'");
    target.mVideoFrame = (AspectRatioFrameLayout) finder.castView(view, R.id.video_frame, "field 'mVideoFrame'");
    view = (View) finder.findRequiredView(source, R.id.surface_view, "field 'mSurfaceView'");
    target.mSurfaceView = (SurfaceView) finder.castView(view, R.id.surface_view, "field 'mSurfaceView'");
    view = (View) finder.findRequiredView(source, R.id.shutter, "field 'mShutterView'");
    // The shutter field is declared as a plain View, so no cast step is needed here.
    target.mShutterView = view;
    view = (View) finder.findRequiredView(source, R.id.standalone_player_curtain_view, "field 'mCurtainImageView'");
    target.mCurtainImageView = (ImageView) finder.castView(view, R.id.standalone_player_curtain_view, "field 'mCurtainImageView'");
    view = (View) finder.findRequiredView(source, R.id.standalone_player_progress_view, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.standalone_player_progress_view, "field 'mProgressBar'");
  }

  /**
   * Clears all five fields set by bind, so the target no longer holds references to its child
   * views.
   */
  @Override public void unbind(T target) {
    target.mVideoFrame = null;
    target.mSurfaceView = null;
    target.mShutterView = null;
    target.mCurtainImageView = null;
    target.mProgressBar = null;
  }
}
