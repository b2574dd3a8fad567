/*
 * On bind, finds the required surface container by id and assigns it to the target's field; on
 * unbind, clears that field.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

// Generated code from Butter Knife. Do not modify!
public class SponsorBannerView$$ViewBinder<T extends SponsorBannerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Butter Knife puts this field description in the error it reports when the view is missing.
    view = finder.findRequiredView(source, R.id.sponsor_banner_surface, "field 'mVideoSurfaceContainer'");
    target.mVideoSurfaceContainer = finder.castView(view, R.id.sponsor_banner_surface, "field 'mVideoSurfaceContainer'");
  }

  @Override public void unbind(T target) {
    target.mVideoSurfaceContainer = null;
  }
}
