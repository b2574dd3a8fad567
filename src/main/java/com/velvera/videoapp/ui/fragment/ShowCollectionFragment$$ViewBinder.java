/*
 * Binds ShowCollectionFragment's RecyclerView field to its layout view on bind and clears it on
 * unbind.
 */
package com.velvera.videoapp.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class ShowCollectionFragment$$ViewBinder<T extends com.velvera.videoapp.ui.fragment.ShowCollectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is for a required view, so binding fails if the layout has no view with this id.
    view = (View) finder.findRequiredView(source, R.id.showcollection_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.showcollection_recyclerview, "field 'mRecyclerView'");
  }

  /**
   * Nulling the field stops the Fragment from holding the old view hierarchy once it has been
   * unbound.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
