/*
 * Butter Knife view binder for StandalonePlayerActivity. bind looks up each annotated view by its
 * resource ID in the given source and writes the cast view into the matching activity field.
 * unbind sets the same six fields back to null. bind must run before the activity reads these
 * fields, and after unbind they are null again.
 */
package com.velvera.videoapp.standaloneplayer;

import android.view.View;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class StandalonePlayerActivity$$ViewBinder<T extends com.velvera.videoapp.standaloneplayer.StandalonePlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field if the source has no view with this
    // ID, so each of these views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitleTextView'");
    target.mToolbarTitleTextView = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitleTextView'");
    view = finder.findRequiredView(source, R.id.toolbar_sponsor_container, "field 'mSponsorContentContainer'");
    target.mSponsorContentContainer = finder.castView(view, R.id.toolbar_sponsor_container, "field 'mSponsorContentContainer'");
    view = finder.findRequiredView(source, R.id.toolbar_sponsor_icon, "field 'mSponsorIconImageView'");
    target.mSponsorIconImageView = finder.castView(view, R.id.toolbar_sponsor_icon, "field 'mSponsorIconImageView'");
    view = finder.findRequiredView(source, R.id.toolbar_sponsor_name, "field 'mSponsorTitleTextView'");
    target.mSponsorTitleTextView = finder.castView(view, R.id.toolbar_sponsor_name, "field 'mSponsorTitleTextView'");
    view = finder.findRequiredView(source, R.id.standalone_player_controls, "field 'mVideoController'");
    target.mVideoController = finder.castView(view, R.id.standalone_player_controls, "field 'mVideoController'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references means the activity no longer holds its views after unbind, which
    // onDestroy triggers through ButterKnife.unbind.
    target.mToolbar = null;
    target.mToolbarTitleTextView = null;
    target.mSponsorContentContainer = null;
    target.mSponsorIconImageView = null;
    target.mSponsorTitleTextView = null;
    target.mVideoController = null;
  }
}
