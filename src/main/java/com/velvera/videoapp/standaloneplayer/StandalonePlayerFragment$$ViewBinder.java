/*
 * Butter Knife view binder for StandalonePlayerFragment. bind looks up the player layout by
 * resource ID in the inflated root, failing if it is absent, and casts it into
 * mStandalonePlayerView. unbind sets that field back to null.
 */
package com.velvera.videoapp.standaloneplayer;

import android.view.View;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class StandalonePlayerFragment$$ViewBinder<T extends com.velvera.videoapp.standaloneplayer.StandalonePlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.standalone_player_view, "field 'mStandalonePlayerView'");
    target.mStandalonePlayerView = finder.castView(view, R.id.standalone_player_view, "field 'mStandalonePlayerView'");
  }

  @Override
  public void unbind(T target) {
    target.mStandalonePlayerView = null;
  }
}
