/*
 * Binds the activity's toolbar and VideoController fields to views found by id in bind, and sets
 * both fields back to null in unbind. findRequiredView throws if a view is absent and names the
 * quoted field in its message; castView casts the found view to the field's type.
 */
package com.velvera.videoapp.showdetail;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.ui.view.VideoController;

// Generated code from Butter Knife. Do not modify!
public class ShowDetailActivity$$ViewBinder<T extends com.velvera.videoapp.showdetail.ShowDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_actionbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar_actionbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.show_player_controls, "field 'mPlaybackController'");
    target.mPlaybackController = finder.castView(view, R.id.show_player_controls, "field 'mPlaybackController'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mPlaybackController = null;
  }
}
